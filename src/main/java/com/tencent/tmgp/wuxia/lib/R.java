package com.tencent.tmgp.wuxia.lib;

public final class R {

	private R() {
	}

	public static final class style {
		public static int QsActivityTheme = 0x7f0e00bc;

		private style() {
		}
	}

	public static final class xml {
		public static int replay_file_paths = 0x7f100005;

		private xml() {
		}
	}
}
