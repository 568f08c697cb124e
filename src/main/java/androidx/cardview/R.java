package androidx.cardview;

public final class R {

	public static final class attr {

		   public static final int cardBackgroundColor        = 2130968704;
		   public static final int cardCornerRadius           = 2130968705;
		   public static final int cardElevation              = 2130968706;
		   public static final int cardMaxElevation           = 2130968708;
		   public static final int cardPreventCornerOverlap   = 2130968709;
		   public static final int cardUseCompatPadding       = 2130968710;
		   public static final int cardViewStyle              = 2130968711;
		   public static final int contentPadding             = 2130968794;
		   public static final int contentPaddingBottom       = 2130968795;
		   public static final int contentPaddingLeft         = 2130968796;
		   public static final int contentPaddingRight        = 2130968797;
		   public static final int contentPaddingTop          = 2130968798;
	}

	public static final class color {

		  public static final int cardview_dark_background           = 2131099693;
		  public static final int cardview_light_background          = 2131099694;
		  public static final int cardview_shadow_end_color          = 2131099695;
		  public static final int cardview_shadow_start_color        = 2131099696;
	}

	public static final class dimen {

		  public static final int cardview_compat_inset_shadow       = 2131165266;
		  public static final int cardview_default_elevation         = 2131165267;
		  public static final int cardview_default_radius            = 2131165268;
	}

	public static final class style {

		  public static final int Base_CardView    = 2131820562;
		  public static final int CardView         = 2131820773;
		  public static final int CardView_Dark    = 2131820774;
		  public static final int CardView_Light   = 2131820775;
	}

	public static final class styleable {

		  public static final int[] CardView      = { 
		    0x101013f, 
		    0x1010140, 
		    0x7f040080, 
		    0x7f040081, 
		    0x7f040082, 
		    0x7f040084, 
		    0x7f040085, 
		    0x7f040086, 
		    0x7f0400da, 
		    0x7f0400db, 
		    0x7f0400dc, 
		    0x7f0400dd, 
		    0x7f0400de 
		  };
		  public static final int CardView_android_minHeight         = 1;
		  public static final int CardView_android_minWidth          = 0;
		  public static final int CardView_cardBackgroundColor       = 2;
		  public static final int CardView_cardCornerRadius          = 3;
		  public static final int CardView_cardElevation             = 4;
		  public static final int CardView_cardMaxElevation          = 5;
		  public static final int CardView_cardPreventCornerOverlap  = 6;
		  public static final int CardView_cardUseCompatPadding      = 7;
		  public static final int CardView_contentPadding            = 8;
		  public static final int CardView_contentPaddingBottom      = 9;
		  public static final int CardView_contentPaddingLeft        = 10;
		  public static final int CardView_contentPaddingRight       = 11;
		  public static final int CardView_contentPaddingTop         = 12;
	}
}
