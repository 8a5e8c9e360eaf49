/*
 * Loads an image URL into a SimpleDraweeView, asking Fresco to resize the decoded image to w by h;
 * a null view or an empty URL does nothing.
 */
package com.fenberen.ishang.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtil {
	public static void loadResizeImg(SimpleDraweeView draweeView,String picUrl,int w,int h) {
		if (draweeView != null && !TextUtils.isEmpty(picUrl)) {
			ResizeOptions re = new ResizeOptions(w, h);
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(picUrl))
					.setResizeOptions(re).build();
			// Passing the view's old controller lets Fresco reuse it instead of building a new
			// one.
			PipelineDraweeController controller = (PipelineDraweeController)
					Fresco.newDraweeControllerBuilder()
							.setOldController(draweeView.getController())
							.setImageRequest(request).build();
			draweeView.setController(controller);
		}
	}
}
