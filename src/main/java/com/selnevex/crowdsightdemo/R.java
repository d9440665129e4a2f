package com.selnevex.crowdsightdemo;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_debug=0x7f060002;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class drawable {
        public static final int crowdsightdemo=0x7f020000;
        public static final int dashboard_background=0x7f020001;
        public static final int faceguide_white=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int logo=0x7f020004;
        public static final int logo_white=0x7f020005;
        public static final int splash=0x7f020006;
        public static final int stats_bkg=0x7f020007;
    }
    public static final class id {
        public static final int camera_resolutions=0x7f070003;
        public static final int face_size=0x7f070006;
        public static final int face_size_value=0x7f070005;
        public static final int front_camera=0x7f070004;
        public static final int preview=0x7f070000;
        public static final int progress=0x7f070007;
        public static final int settings_button=0x7f070002;
        public static final int waiting_text=0x7f070001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int settings=0x7f030001;
        public static final int splash=0x7f030002;
    }
    public static final class raw {
        public static final int au=0x7f040000;
        public static final int au0=0x7f040001;
        public static final int au1=0x7f040002;
        public static final int au2=0x7f040003;
        public static final int au3=0x7f040004;
        public static final int au4=0x7f040005;
        public static final int au5=0x7f040006;
        public static final int au6=0x7f040007;
        public static final int au7=0x7f040008;
        public static final int au8=0x7f040009;
        public static final int cs1=0x7f04000a;
        public static final int cs10=0x7f04000b;
        public static final int cs11=0x7f04000c;
        public static final int cs12=0x7f04000d;
        public static final int cs13=0x7f04000e;
        public static final int cs14=0x7f04000f;
        public static final int cs15=0x7f040010;
        public static final int cs2=0x7f040011;
        public static final int cs3=0x7f040012;
        public static final int cs4=0x7f040013;
        public static final int cs5=0x7f040014;
        public static final int cs7=0x7f040015;
        public static final int cs8=0x7f040016;
        public static final int cs9=0x7f040017;
        public static final int em0=0x7f040018;
        public static final int em1=0x7f040019;
        public static final int em2=0x7f04001a;
        public static final int em3=0x7f04001b;
        public static final int em4=0x7f04001c;
        public static final int em5=0x7f04001d;
        public static final int em6=0x7f04001e;
        public static final int haarcascade_frontalface_default=0x7f04001f;
        public static final int lbpcascade_frontalface=0x7f040020;
    }
    public static final class string {
        public static final int about=0x7f050004;
        public static final int app_name=0x7f050001;
        public static final int ga_trackingId=0x7f050000;
        public static final int splash_msg=0x7f050003;
        public static final int version_nr=0x7f050002;
    }
}
