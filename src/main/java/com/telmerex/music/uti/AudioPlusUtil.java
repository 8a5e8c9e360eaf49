/*
 * Checks whether an activity handles the audio effect control panel intent and whether the device
 * has a bass-boost effect whose implementor name starts with a fixed prefix, caching both answers
 * in static flags. It then opens that panel for the recorded audio session, or broadcasts an
 * open-session intent when the session changes. isAudioPlusBassBoost must run first, because
 * newAudioSessionId and setBass do nothing while its cached flag is false. The static sessionId is
 * shared by all three session methods.
 */
package com.telmerex.music.uti;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;

import com.telmerex.music.service.MusicPlayerServiceManager;

import java.util.Locale;
import java.util.UUID;

@SuppressLint("InlinedApi")
@TargetApi(9)
public class AudioPlusUtil {
    /**
     * Guards the one-time intent resolution in isExistMusicFX; once true, isMusicFX is not
     * recomputed for the life of the process.
     */
    private static boolean isExistMusicFXInit = false;
    private static boolean isMusicFX = false;
    /**
     * Last session announced by newAudioSessionId; lauchAudioPlus sends it to the panel, and
     * setBass compares against it so the same session is not broadcast twice.
     */
    private static int sessionId = 0;
    private static boolean isAudioPlusBassBoost  = false ;
    /**
     * Marks the bass-boost answer as computed; every path past the panel check sets it, so the
     * effect query runs at most once.
     */
    private static boolean seted = false;

    public AudioPlusUtil ()
    {
        
    }
    
    public static boolean isAudioPlusBassBoost(Context context)
    {
        // No panel handler means false without caching here, but isExistMusicFX caches its own
        // answer, so later calls stay false.
        if (!isExistMusicFX(context))
        {
            return false ;
        }
        else if (seted)
        {
            return isAudioPlusBassBoost ;
        }
        try
        {
            // A platform lacking this class lands in either catch block below, which caches false.
            Class aduioEffect = Class.forName("android.media.audiofx.AudioEffect");
            if (aduioEffect == null)
            {
                isAudioPlusBassBoost = false ;
                seted = true ;
                return isAudioPlusBassBoost ;
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            isAudioPlusBassBoost = false ;
            seted = true ;
            return isAudioPlusBassBoost ;
        }
        catch (NoClassDefFoundError e)
        {
            e.printStackTrace();
            isAudioPlusBassBoost = false ;
            seted = true ;
            return isAudioPlusBassBoost ;
        }
        if (!seted)
        {
            final UUID EFFECT_TYPE_BASSBOOST  = UUID.fromString("0634f220-ddd4-11db-a0fc-0002a5d5c51b"); 
            // Stops at the first descriptor whose type equals the UUID above and whose
            // implementor, uppercased with Locale.US so the default locale cannot alter letters,
            // starts with the prefix.
            final AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
            for (AudioEffect.Descriptor descriptor : descriptors)
            {
                if (descriptor.type.compareTo(EFFECT_TYPE_BASSBOOST) ==0 )
                {
                    if (descriptor.implementor.toUpperCase(Locale.US).startsWith("QUALCOMM")) 
                    {
                        isAudioPlusBassBoost = true ;
                        seted = true ;
                        break ;
                    }
                }
            }
            // Also set when nothing matched, so later calls return the cached false without
            // querying again.
            seted = true ;
        }
        return isAudioPlusBassBoost ;
    }
    public static boolean isTunneldecodeTrue()
    {
        // Only the exact string "true" counts; "TRUE", "1" or an absent property give false.
        String tunneldecodePropValue = SystemPropertyHelper.getSystemProperty("tunnel.decode", "false");
        if ("true".equals(tunneldecodePropValue))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public static boolean isExistMusicFX(Context context)
    {
        if (!isExistMusicFXInit )
        {
            isExistMusicFXInit = true ;
            Intent keyAudioPlus = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            // resolveActivity returns null when no activity can handle the intent.
            ResolveInfo info = context.getPackageManager().resolveActivity(  keyAudioPlus, 0);
            isMusicFX = ( info != null )  ;
        }
        return isMusicFX ;
    }
    
    public static boolean lauchAudioPlus( Activity context )
    {
        Intent audioPlus = new Intent( AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL );
        // Sends 0 until newAudioSessionId has recorded a session.
        audioPlus.putExtra(AudioEffect.EXTRA_AUDIO_SESSION , sessionId);
        context.startActivityForResult( audioPlus ,  1 );
        return true ;
    }
    
    public static void newAudioSessionId(Context context, int nowSessionId)
    {
        if (isAudioPlusBassBoost)
        {
            sessionId = nowSessionId ;
            Intent bassBootIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION) ;
            bassBootIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, nowSessionId) ;
            bassBootIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName()) ;
            context.sendBroadcast(bassBootIntent) ;
        }
    }
    /**
     * Takes the session from MusicPlayerServiceManager: with 0 recorded and 42 reported, it
     * broadcasts and records 42, and a second call reporting 42 does nothing.
     */
    public static void setBass(Context context, boolean islocal , int audioSessionid)
    {
        if ( isAudioPlusBassBoost )
        {
            int session = MusicPlayerServiceManager.getAudioSessionId() ;
            if( session > 0 && sessionId != session)
                newAudioSessionId(context, session) ;
        }
    }
}
