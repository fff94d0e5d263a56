package com.galdador.android.soundrecorder;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int grey=0x7f050001;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int add_new=0x7f020000;
        public static final int add_new_disable=0x7f020001;
        public static final int add_new_icon=0x7f020002;
        public static final int button_bg=0x7f020003;
        public static final int button_bg_view=0x7f020004;
        public static final int empty_record=0x7f020005;
        public static final int empty_view=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int pause=0x7f020008;
        public static final int pause_disable=0x7f020009;
        public static final int play=0x7f02000a;
        public static final int play_disable=0x7f02000b;
        public static final int record=0x7f02000c;
        public static final int record_disable=0x7f02000d;
        public static final int recorder_button_disable=0x7f02000e;
        public static final int recorder_button_focus=0x7f02000f;
        public static final int recorder_button_normal=0x7f020010;
        public static final int recorder_button_pressed=0x7f020011;
        public static final int stop=0x7f020012;
        public static final int stop_disable=0x7f020013;
    }
    public static final class id {
        public static final int AddLayout=0x7f060009;
        public static final int EmptyImage=0x7f060002;
        public static final int EmptyLayout=0x7f060001;
        public static final int EmptyText=0x7f060005;
        public static final int EmptyText2=0x7f060007;
        public static final int EmptyTextLayout=0x7f060003;
        public static final int EmptyTextLayout2=0x7f060004;
        public static final int ImageView01=0x7f060006;
        public static final int RecordList=0x7f060000;
        public static final int SdcardBusy=0x7f060008;
        public static final int progress=0x7f06000c;
        public static final int progress_date=0x7f06000b;
        public static final int progress_duration=0x7f06000d;
        public static final int progress_start=0x7f06000e;
        public static final int progress_stop=0x7f06000f;
        public static final int recordButton=0x7f06000a;
        
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int player=0x7f030001;
        
    }
    public static final class string {
        public static final int about=0x7f040002;
        public static final int app_name=0x7f040003;
        public static final int audio_db_album_name=0x7f040014;
        public static final int audio_db_artist_name=0x7f040013;
        public static final int audio_db_playlist_name=0x7f040012;
        public static final int audio_db_title_format=0x7f040015;
        public static final int buildid=0x7f040000;
        public static final int delete_all=0x7f040004;
        public static final int delete_all_msg=0x7f040006;
        public static final int delete_msg=0x7f040005;
        public static final int exit=0x7f040007;
        public static final int file_no_exist=0x7f040008;
        public static final int no_records=0x7f040009;
        public static final int no_records2=0x7f04000c;
        public static final int no_records_back=0x7f04000a;
        public static final int no_records_down=0x7f04000b;
        public static final int no_storage=0x7f04000d;
        public static final int no_storage_msg=0x7f04000e;
        public static final int play_all=0x7f04000f;
        public static final int sdcard_unavailable=0x7f040010;
        public static final int storage_is_full=0x7f040011;
        public static final int version=0x7f040001;
    }
}
