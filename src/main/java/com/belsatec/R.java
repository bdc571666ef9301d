package com.belsatec;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int ic_clock=0x7f020001;
        public static final int ic_clock_colored=0x7f020002;
        public static final int ic_database_colored=0x7f020003;
        public static final int ic_dice_colored=0x7f020004;
        public static final int ic_menu_add_colored=0x7f020005;
        public static final int ic_menu_close_colored=0x7f020006;
        public static final int ic_menu_delete_colored=0x7f020007;
        public static final int ic_menu_download_colored=0x7f020008;
        public static final int ic_menu_info_colored=0x7f020009;
        public static final int ic_menu_more_colored=0x7f02000a;
        public static final int ic_menu_rotate=0x7f02000b;
        public static final int ic_menu_rotate_colored=0x7f02000c;
        public static final int ic_menu_rotate_colored_48=0x7f02000d;
        public static final int ic_menu_save_colored=0x7f02000e;
        public static final int ic_small_tiles_colored=0x7f02000f;
        public static final int ic_tag=0x7f020010;
        public static final int ic_tags=0x7f020011;
        public static final int ic_tick_colored=0x7f020012;
        public static final int ic_belsatec=0x7f020013;
        public static final int ic_belsatec_status=0x7f020014;
    }
    public static final class id {
        public static final int ButtonAddNewTag=0x7f070025;
        public static final int ButtonAddRecord=0x7f070002;
        public static final int ButtonAddRecordCancel=0x7f070013;
        public static final int ButtonAddRecordSave=0x7f070012;
        public static final int ButtonCancel=0x7f070017;
        public static final int ButtonContinue=0x7f070016;
        public static final int ButtonContinueCurrent=0x7f070003;
        public static final int ButtonContinueCurrentForMinutes=0x7f070004;
        public static final int ButtonEndDate=0x7f07000d;
        public static final int ButtonStartDate=0x7f07000a;
        public static final int ButtonTagsDialog=0x7f070008;
        public static final int ButtonTagsViewSwitcher=0x7f07001d;
        public static final int EditTextAddNewTag=0x7f070023;
        public static final int EditTextAddRecordNotes=0x7f070010;
        public static final int FlowLayoutTags=0x7f070020;
        public static final int LinearLayout02=0x7f070006;
        public static final int LinearLayout03=0x7f070011;
        public static final int LinearLayoutActions=0x7f070001;
        public static final int LinearLayoutTagsButtons=0x7f070027;
        public static final int LinearLayoutTagsSelectionTitle=0x7f07001b;
        public static final int ListViewContent=0x7f070000;
        public static final int ListViewTags=0x7f070021;
        public static final int RelativeLayoutAddTag=0x7f070022;
        public static final int ScrollViewAddRecord=0x7f070005;
        public static final int ScrollViewTags=0x7f07001f;
        public static final int TextViewAddNewTag=0x7f070024;
        public static final int TextViewAddNewTagNote=0x7f070026;
        public static final int TextViewAddRecordEndDate=0x7f07000c;
        public static final int TextViewAddRecordNotes=0x7f07000f;
        public static final int TextViewAddRecordStartDate=0x7f070009;
        public static final int TextViewAddRecordTags=0x7f070007;
        public static final int TextViewContinue=0x7f070014;
        public static final int TextViewLoggedDatesListItem=0x7f070018;
        public static final int TextViewRecord=0x7f07001a;
        public static final int TextViewRecordTime=0x7f070019;
        public static final int TextViewTagsTitle=0x7f07001c;
        public static final int TimePickerAddRecordEndDate=0x7f07000e;
        public static final int TimePickerAddRecordStartDate=0x7f07000b;
        public static final int TimePickerContinue=0x7f070015;
        public static final int ViewFlipperTags=0x7f07001e;
        public static final int itemClearData=0x7f07002f;
        public static final int itemClearRecords=0x7f070030;
        public static final int itemClearTags=0x7f070031;
        public static final int itemContinuePrevious=0x7f07002b;
        public static final int itemContinuePreviousForMinutes=0x7f07002c;
        public static final int itemDates=0x7f07002e;
        public static final int itemDeleteHistoricalRecord=0x7f070028;
        public static final int itemDeleteLoggedDate=0x7f07002a;
        public static final int itemDeleteRecord=0x7f07002d;
        public static final int itemExport=0x7f070029;
        public static final int itemInfo=0x7f070032;
        public static final int itemInfoAbout=0x7f070036;
        public static final int itemInfoFAQ=0x7f070034;
        public static final int itemInfoHelp=0x7f070033;
        public static final int itemInfoReleaseNotes=0x7f070035;
    }
    public static final class layout {
        public static final int action_form=0x7f030000;
        public static final int add_record_form=0x7f030001;
        public static final int continue_dialog=0x7f030002;
        public static final int list_logged_dates_list_item=0x7f030003;
        public static final int list_records_list_item=0x7f030004;
        public static final int tags_selection_dialog=0x7f030005;
    }
    public static final class menu {
        public static final int list_historical_records_context_menu=0x7f060000;
        public static final int list_logged_dates_context_menu=0x7f060001;
        public static final int list_records_context_menu=0x7f060002;
        public static final int list_records_menu=0x7f060003;
    }
    public static final class string {
        public static final int about_form_text=0x7f040001;
        public static final int app_name=0x7f040000;
        public static final int faq_form_text=0x7f040004;
        public static final int help_form_text=0x7f040002;
        public static final int release_notes_form_text=0x7f040003;
        public static final int welcome_form_text=0x7f040005;
    }
    public static final class style {
        public static final int TCTheme=0x7f050002;
        public static final int TCWindowTitle=0x7f050001;
        public static final int TCWindowTitleText=0x7f050000;
    }
}
