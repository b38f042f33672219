package com.welnetro.apps.pslice;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int border=0x7f020001;
        public static final int camera=0x7f020002;
        public static final int del=0x7f020003;
        public static final int divider=0x7f020004;
        public static final int exit=0x7f020005;
        public static final int exit2=0x7f020006;
        public static final int grid=0x7f020007;
        public static final int homebg=0x7f020008;
        public static final int info=0x7f020009;
        public static final int infom=0x7f02000a;
        public static final int infom2=0x7f02000b;
        public static final int internet=0x7f02000c;
        public static final int lib=0x7f02000d;
        public static final int listitembg=0x7f02000e;
        public static final int margin=0x7f02000f;
        public static final int myicon=0x7f020010;
        public static final int reel=0x7f020011;
        public static final int send=0x7f020012;
        public static final int set=0x7f020013;
        public static final int slice=0x7f020014;
        public static final int start72=0x7f020015;
    }
    public static final class id {
        public static final int btnHolder=0x7f060001;
        public static final int canvas=0x7f060000;
        public static final int cont1=0x7f06001d;
        public static final int cont10=0x7f06002d;
        public static final int cont2=0x7f06001e;
        public static final int cont3=0x7f06001f;
        public static final int cont4=0x7f060020;
        public static final int cont5=0x7f060022;
        public static final int cont6=0x7f060027;
        public static final int cont7=0x7f060028;
        public static final int cont8=0x7f06002a;
        public static final int cont9=0x7f06002b;
        public static final int date=0x7f06001b;
        public static final int design=0x7f06001a;
        public static final int detailsCont=0x7f060018;
        public static final int divider=0x7f06000e;
        public static final int dividerCont=0x7f06000d;
        public static final int exitIcon=0x7f060029;
        public static final int exitMain=0x7f060002;
        public static final int help=0x7f06000f;
        public static final int icon=0x7f060017;
        public static final int img=0x7f060008;
        public static final int infoIcon=0x7f06002e;
        public static final int itemCont=0x7f060016;
        public static final int lib=0x7f060010;
        public static final int libDel=0x7f060014;
        public static final int libIcon=0x7f06002c;
        public static final int libItem=0x7f060015;
        public static final int libSend=0x7f060013;
        public static final int libc=0x7f060012;
        public static final int linearLayout1=0x7f060023;
        public static final int linearLayout2=0x7f060024;
        public static final int linearLayout3=0x7f060025;
        public static final int loadCamera=0x7f060003;
        public static final int loadGallery=0x7f060004;
        public static final int loadHelp=0x7f060006;
        public static final int loadInternet=0x7f060005;
        public static final int name=0x7f060019;
        public static final int pSlice=0x7f060026;
        public static final int photoHolder=0x7f060007;
        public static final int scrollView=0x7f060011;
        public static final int selectBorder=0x7f06000b;
        public static final int selectGrid=0x7f060009;
        public static final int selectMargin=0x7f06000a;
        public static final int settingsIcon=0x7f060021;
        public static final int slice=0x7f06000c;
        public static final int startCont=0x7f06001c;
    }
    public static final class layout {
        public static final int canvas=0x7f030000;
        public static final int divider=0x7f030001;
        public static final int help=0x7f030002;
        public static final int lib=0x7f030003;
        public static final int libitem=0x7f030004;
        public static final int pslice=0x7f030005;
    }
    public static final class string {
        public static final int Back=0x7f050006;
        public static final int accept=0x7f050011;
        public static final int app_name=0x7f050000;
        public static final int borderType=0x7f05000c;
        public static final int delete=0x7f050009;
        public static final int exit=0x7f050005;
        public static final int gallery=0x7f050002;
        public static final int help=0x7f050010;
        public static final int internet=0x7f050003;
        public static final int loadCameraBtn=0x7f050001;
        public static final int margins=0x7f05000b;
        public static final int props=0x7f050008;
        public static final int reject=0x7f050012;
        public static final int selectGrid=0x7f05000a;
        public static final int send=0x7f050007;
        public static final int settings=0x7f050004;
        public static final int slice=0x7f05000d;
        public static final int sliceLib=0x7f05000e;
        public static final int start=0x7f05000f;
    }
    public static final class xml {
        public static final int options=0x7f040000;
    }
}
