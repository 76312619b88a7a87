/*
 * Builds its whole page in code as a single ImageView that fills the container and shows the
 * resource id given through setImgSrc. setImgSrc must be called before onCreateView runs, since
 * the id is read only there.
 */
package cn.evsario.wifi.bootstrap.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导界面的一页：整屏显示一张图片
 */
public class HelpFragment extends Fragment {

	// 显示的图片资源
	private int imgSrc;
	// 是否首次运行时的引导
	private boolean isFirst;

	/**
	 * Public no-argument constructor so the framework can create the fragment itself.
	 */
	public HelpFragment() {
	}

	public void setImgSrc(int imgSrc) {
		this.imgSrc = imgSrc;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY scales width and height separately to fill the view, so the image's aspect ratio
		// is not kept.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(imgSrc);
		return imageView;
	}
}
