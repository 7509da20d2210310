package cz.dordelia.android.library.privacy;

public final class R {
	private R() {}

    public static final class string {
        public static final int btn_ok				= cz.dordelia.android.eightbitlove.R.string.btn_ok;
        public static final int privacy_text		= cz.dordelia.android.eightbitlove.R.string.privacy_text;
        public static final int privacy_title		= cz.dordelia.android.eightbitlove.R.string.privacy_title;
        
        private string() {}
    }
}
