package com.sylara.efficientadapter.lib;

public final class R {
	public final static class attr {
		public static final int reverseLayout = 2130772359;
		public static final int spanCount = 2130772358;
		public static final int layoutManager = 2130772357;
		public static final int stackFromEnd = 2130772360;
	}

	public final static class id {
		public static final int item_touch_helper_previous_elevation = 2131820551;
	}

	public final static class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361973;
	}

	public final static class styleable {
		public static final int[] RecyclerView = new int[] {
			0x010100c4, // android:orientation
			0x010100f1,
			0x7f010185, // layoutManager
			0x7f010186, // spanCount
			0x7f010187, // reverseLayout
			0x7f010188  // stackFromEnd
		};

		public static final int RecyclerView_android_orientation = 0x00000000;

		public static final int RecyclerView_layoutManager = 0x00000002;

		public static final int RecyclerView_spanCount = 0x00000003;

		public static final int RecyclerView_reverseLayout = 0x00000004;

		public static final int RecyclerView_stackFromEnd = 0x00000005;
	}
}
