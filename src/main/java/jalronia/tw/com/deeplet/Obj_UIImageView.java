/*
 * Holds one tile of a split-screen video grid: an image view with a text label laid over it, both
 * placed by absolute layout, plus the tile's computed position and size. The portrait and
 * landscape methods derive cell geometry from the screen size in ActivityCommonAction and apply
 * the same layout params to image and text. clearViewImage shows a per-channel placeholder
 * picture.
 */
package jalronia.tw.com.deeplet;

import android.widget.AbsoluteLayout;
import android.widget.TextView;

class Obj_UIImageView {
	CustomedImageView img;
	TextView text;
	short type;
	int x;
	int y;
	int w;
	int h;
	int side;
	int now_pos;
	float landscape_ratio = 16/9.0f;

	private int Split =0;
	private boolean m_isFullVideo = false;
	boolean is_Playback = false;
	boolean is_PTZ = false;
	boolean is_Show = false;

	Obj_Node_Tag obj_ptr = null;
	/**
	 * 64 channel pictures followed by 12 blank pictures, so valid indexes are 0 to 75.
	 */
	private int[] Image_CH  = {R.drawable.image_ch01,R.drawable.image_ch02,R.drawable.image_ch03,R.drawable.image_ch04,
			R.drawable.image_ch05,R.drawable.image_ch06,R.drawable.image_ch07,R.drawable.image_ch08,
			R.drawable.image_ch09,R.drawable.image_ch10,R.drawable.image_ch11,R.drawable.image_ch12,
			R.drawable.image_ch13,R.drawable.image_ch14,R.drawable.image_ch15,R.drawable.image_ch16,
			R.drawable.image_ch17,R.drawable.image_ch18,R.drawable.image_ch19,R.drawable.image_ch20,
			R.drawable.image_ch21,R.drawable.image_ch22,R.drawable.image_ch23,R.drawable.image_ch24,		
			R.drawable.image_ch25,R.drawable.image_ch26,R.drawable.image_ch27,R.drawable.image_ch28,
			R.drawable.image_ch29,R.drawable.image_ch30,R.drawable.image_ch31,R.drawable.image_ch32,
			R.drawable.image_ch33,R.drawable.image_ch34,R.drawable.image_ch35,R.drawable.image_ch36,
			R.drawable.image_ch37,R.drawable.image_ch38,R.drawable.image_ch39,R.drawable.image_ch40,
			R.drawable.image_ch41,R.drawable.image_ch42,R.drawable.image_ch43,R.drawable.image_ch44,
			R.drawable.image_ch45,R.drawable.image_ch46,R.drawable.image_ch47,R.drawable.image_ch48,
			R.drawable.image_ch49,R.drawable.image_ch50,R.drawable.image_ch51,R.drawable.image_ch52,
			R.drawable.image_ch53,R.drawable.image_ch54,R.drawable.image_ch55,R.drawable.image_ch56,
			R.drawable.image_ch57,R.drawable.image_ch58,R.drawable.image_ch59,R.drawable.image_ch60,
			R.drawable.image_ch61,R.drawable.image_ch62,R.drawable.image_ch63,R.drawable.image_ch64,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image, R.drawable.cs_chblank_image};

	public void setFullVideo (boolean is_FullVideo) {
		m_isFullVideo = is_FullVideo;
	}
	
	public void clearViewImage (int idx_channel) {
		// The channel index is used directly, so 0 shows the first channel picture and 64 to 75
		// show a blank one.
		img.setImageResource(Image_CH[idx_channel]);
	}
	
	public void setCurrentSplitPortrait(int split, int idx_cam) {
		Split = split;
		//split : 1,4,9,16,25,36
		if (split == 1 || split == 4 || split == 9 || split == 16 || split == 25 || split == 36) {
			// N cells per row and column. Example with a 1080x1920 screen and split 9: N=3, w=360,
			// h=270, side=0, and cam 4 gets x=360, y=960-405+270=825.
			int N = (int)(Math.sqrt(split));
			w = ActivityCommonAction.DM_WIDTH / N;
			h = w*3/4;
			// Width is rounded down to a multiple of N after h was taken from the untrimmed width:
			// split 16 on 1080 gives w=268, h=202, side=4.
			if (w%N != 0) w = w-w % N;
			side = (ActivityCommonAction.DM_WIDTH - w*N)/2 ;
			x = side + (idx_cam%N)*w;
			y = ActivityCommonAction.DM_HEIGHT/2 - (h*N)/2 + (idx_cam/N)*h;
		}

		// Font shrinks as the grid grows: 17 for one tile, 14 for four, 12 for nine, 10 otherwise.
		int fontSize = 10;
		if (Split == 1 )
			fontSize = 17;
		else if  (Split == 4 )
			fontSize = 14;
		else if  (Split == 9 )
			fontSize = 12;

		text.setTextSize(fontSize);
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h,x, y));
		text.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		now_pos = idx_cam;
	}

	public void setCurrentSplitLandscape (int split, int idx_cam ) {
		int windowWidth,windowHeight;
		//Landscape ratio is capped at 16/9 unless the screen is narrower or full video is set
		float DM_RATIO = 1;
		// On phones the stored width and height are swapped to get landscape dimensions; tablets
		// take whichever side is larger as the width.
		if(!ActivityCommonAction.isTablet) {
			windowWidth = ActivityCommonAction.DM_HEIGHT;
			windowHeight = ActivityCommonAction.DM_WIDTH;
		} else {
			if(ActivityCommonAction.DM_WIDTH > ActivityCommonAction.DM_HEIGHT) {
				windowWidth = ActivityCommonAction.DM_WIDTH;
				windowHeight = ActivityCommonAction.DM_HEIGHT;
			} else {
				windowWidth = ActivityCommonAction.DM_HEIGHT;
				windowHeight = ActivityCommonAction.DM_WIDTH;
			}
		}
		DM_RATIO = ((float) windowWidth / (float) windowHeight);

		landscape_ratio = 16/9.0f;
		// A 2340x1080 window stays at 16/9, while a 2048x1536 window drops to its own 1.33; full
		// video always uses the window ratio.
		if (DM_RATIO < landscape_ratio || m_isFullVideo)
			landscape_ratio = DM_RATIO;

		Split = split;
		// Other split values leave w, h, x and y from the previous call, but the layout is still
		// applied.
		if (split == 1 || split == 4 || split == 9 || split == 16 || split == 25 || split == 36) {
			int N = (int)(Math.sqrt(split));
			if (!ActivityCommonAction.isTablet)
				h = ActivityCommonAction.DM_WIDTH / N;
			else
				h = windowHeight / N;
			w = (int)(h*landscape_ratio);
			// Unlike portrait, the width is rounded up to a multiple of N. Example phone at
			// 1080x2340, split 4: h=540, w=960, side=210, and cam 3 gets x=1170, y=540.
			if (w%N != 0) w=w+N-w%N;
			if (!ActivityCommonAction.isTablet)
				side = (ActivityCommonAction.DM_HEIGHT-w*N)/2 ;
			else
				side = (windowWidth-w*N)/2 ;

			// A grid wider than the window is pinned to the left edge instead of given a negative
			// offset.
			if(side < 0) side = 0;

			x = side + (idx_cam%N)*w;
			// Rows start at the top; the grid is not centred vertically.
			y = (idx_cam/N)*h;
		}

		int fontSize = 10;
		if (Split == 1 )
			fontSize = 17;
		else if  (Split == 4 )
			fontSize = 14;
		else if  (Split == 9 )
			fontSize = 12;

		text.setTextSize(fontSize);
		img.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		text.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		now_pos = idx_cam;
	}
}
