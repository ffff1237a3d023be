package com.solvator.app.sdk;

public final class R {  
  public static final class layout  {
	  public static final int activity_video =0x7f040035;
  }
  public static final class id 
  {
	  public static final int sv_pakh_video_local =0x7f100050;
	  public static final int sv_pakh_video_remote =0x7f100051;
	  public static final int tv_pakh_queue =0x7f10005b;
	  public static final int tv_pakh_title =0x7f10005c;
	  public static final int viewgroup_pakh_video_container =0x7f100060;
	  public static final int btn_pakh_hangup =0x7f100006;
	  public static final int view_bottom_invisible =0x7f100146;
  }
}
