package com.pingan.pavideo;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int accept=0x7f08001e;
        public static final int action_settings=0x7f08003b;
        public static final int btn_endcall=0x7f080037;
        public static final int btn_goto_recorder=0x7f080028;
        public static final int btn_localview=0x7f08003a;
        public static final int btn_mute=0x7f080038;
        public static final int btn_start_carema=0x7f080023;
        public static final int btn_stop_carema=0x7f080022;
        public static final int btn_switch=0x7f080039;
        public static final int call_audio=0x7f08001c;
        public static final int call_audio_video=0x7f08001b;
        public static final int call_to=0x7f08000d;
        public static final int call_to_t=0x7f08000c;
        public static final int call_video=0x7f08001d;
        public static final int camera_switch=0x7f080020;
        public static final int extension=0x7f080007;
        public static final int extensionPwd=0x7f08000a;
        public static final int extension_cfg=0x7f080004;
        public static final int extension_cfg_l=0x7f080005;
        public static final int extension_cfg_m=0x7f080008;
        public static final int extension_cfg_r=0x7f08000b;
        public static final int extension_cfg_t=0x7f080009;
        public static final int extension_t=0x7f080006;
        public static final int frameRate=0x7f08002f;
        public static final int hangup=0x7f08001f;
        public static final int ip_cfg=0x7f08000e;
        public static final int ip_cfg_l=0x7f08000f;
        public static final int ip_cfg_m=0x7f080012;
        public static final int ll_recorderView=0x7f08002a;
        public static final int local_video_view=0x7f080003;
        public static final int net_video=0x7f080027;
        public static final int net_voice=0x7f080026;
        public static final int realm=0x7f080011;
        public static final int realm_t=0x7f080010;
        public static final int recorderView=0x7f08002b;
        public static final int register_on=0x7f080017;
        public static final int register_on_mobile=0x7f080019;
        public static final int register_switch=0x7f080016;
        public static final int reister_off=0x7f080018;
        public static final int remote_video_view=0x7f080002;
        public static final int rl_main=0x7f080000;
        public static final int sipPort=0x7f080015;
        public static final int sipServer=0x7f080014;
        public static final int sipServer_t=0x7f080013;
        public static final int size=0x7f08002e;
        public static final int start=0x7f08002c;
        public static final int stop=0x7f08002d;
        public static final int svContainer=0x7f080033;
        public static final int sv_Container=0x7f080034;
        public static final int sv_LocalView=0x7f080036;
        public static final int sv_RemoteView=0x7f080035;
        public static final int switch_carema=0x7f080031;
        public static final int switch_light=0x7f080032;
        public static final int textView1=0x7f080030;
        public static final int tip=0x7f080024;
        public static final int toggle_camera=0x7f080021;
        public static final int tv_tip2=0x7f080029;
        public static final int version=0x7f080025;
        public static final int video_frm=0x7f080001;
        public static final int video_switch=0x7f08001a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_recorder=0x7f030001;
        public static final int video_activity=0x7f030002;
        public static final int video_botton_view=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
