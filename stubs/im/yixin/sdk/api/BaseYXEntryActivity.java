// Stand-in for the Yixin share SDK (im.yixin.sdk), which no registry serves; Yixin is not available here: the activity Yixin opens with its requests and answers. None can arrive, so it closes at once.
package im.yixin.sdk.api;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseYXEntryActivity extends Activity {
    protected abstract IYXAPI getIYXAPI();

    public abstract void onReq(BaseReq req);

    public abstract void onResp(BaseResp resp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
