/*
 * Collects the app's fixed UI sizes and colours, date label strings, wrappers that hand out
 * generated resource ids, readers of runtime resource values, and the storage directories for the
 * SQLite database and other files. Callers read the sizes and most colours directly as static
 * finals. The CustomR methods return ids from the generated R class, while the flag and text
 * readers go through ADDApp.getTheApp().getActivity(), so they assume that call yields a usable
 * activity when invoked. Path keeps two static cached directories that setPath fills: getDBPath
 * refills both on every call, whereas getPathForOthers fills them only while the other-files cache
 * is still null. Which directories are chosen depends on the testBuild resource flag read at that
 * moment.
 */
package renvolia.mobile.app;

import android.graphics.Color;
import android.os.Environment;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.RenvoliaException;

import com.tordetec.BEEASHRAE.R;

import java.io.File;

/*
 * Static Constants for the project
 */
public class ADDConstants {
	/** 
	 * Constants Related to Height of the Component
	 */
	public class PANEL {
		/** height of the header bar */

		public static final int HEADER_HEIGHT = 40;
		/** height of the advt bar */
		public static final int ADS_HEIGHT = 40;
		/** default height of the fixed menu bar */
		public static final int MENU_HEIGHT = 50;
		/** height of the fixed menu bar */
		public static final int TABMENU_HEIGHT = 30;
		/** default height of the user menu bar */
		public static final int TOPACTION_HEIGHT = 40;
		/** left and right border width for user menu items */
		public static final int TOPACTION_BORDER_WIDTH = 2;
		/** default y-gap between two components of a panel */
		public static final int STD_MARGIN = 0;
		/** default height of the goto bar */
		public static final int GOTO_HEIGHT = 44;
		/** default height of the footer bar */
		public static final int FOOTER_HEIGHT = 0;
		/** default height of the line separator;
		 * set to 0, so that it is not visible.*/
		public static final int SEPARATOR_HEIGHT = 0;
		/** Maximum width & height of the notification icon */

		public static final int NOTIF_ICONWIDTH = 45;
		public static final int NOTIF_ICONHEIGHT = 25;
		/**
		 * Fields in PANEL with constant initializers are compile-time constants, so the compiler
		 * copies their values into calling classes; after a change here those classes must be
		 * rebuilt too.
		 */
		public static final int LIST_SECTION_HEADER_HEIGHT = 20;
		public static final int LYTHDR_HEIGHT = 32;
		public static final int FORM_BOTTOM_ACTION_FONT = 14;
		public static final int FORM_BOTTOM_ACTION_PADDING = 4;
		public static final int DASHBOARD_HEADER_HEIGHT = 20;
		public static final int SIDE_MENU_ITEM_TEXT_SIZE = 15;
		/**
		 * Derived from the item text size so section names stay two units smaller: 15 - 2 gives
		 * 13, and changing SIDE_MENU_ITEM_TEXT_SIZE moves both values.
		 */
		public static final int SIDE_MENU_SECTION_NAME_TEXT_SIZE = PANEL.SIDE_MENU_ITEM_TEXT_SIZE - 2;
		public static final int FIELD_PADDING = 10;
		public static final int POPUP_CATEGORY_PICKER = 35;
		public static final int FOOTER_FONTHEIGHT = 10;


	}

	/** 
	 * Reasons why one activity was closed.
	 */
	public static class REASON {
		/** Reason why previous activity has requested for closing all other activities
		 * that were opened as a set.
		 */

		public static final int RESULT_CLOSE_ALL = 1;
	}

	/** 
	 * Orientation of the Mobile 
	 */
	public static class Orientation {
		/**
		 * Only the codes 0 and 1 are defined, so any other int matches neither orientation.
		 */
		public static final int Landscape = 0;
		public static final int Portrait = 1;
	}


	/**
	 * Constants for Field Controls like TextView
	 *
	 */
	public static class FieldSettings {
		/** width of the default textview component */
		public static final int TEXTVIEW_WIDTH = 220;
		/** minimum height of a row node in a row/column design (table design)*/

		public static final int ROW_NODE_DEFAULT_HT = 2;
		/** Size in units of a checkbox for a list image. 
		 */
		public static final int LISTCHECKBOX_WIDTH = 50;
		/** Minimum/Maximum lines of a string panel tagged as text value 
		 * of a row node of table design, field has been set to 3 lines
		 *    
		 *  */
		public static final int PT_TEXT_MIN_LINES = 3;
		/**
		 * For linear layout - ht is calculated based on text length & min,max lines
		 */
		public static final int PT_TEXT_MAX_LINES = 3;
		/**
		 * Initial actual height of a string panel
		 */

		public static final int PT_STRING_HT_LINES = 1;
		/**
		 * Sets height for default TextView element used while building form UI
		 * Use below only if the textviews are laid out in Absolute Layout
		 */
		public static final int DEFAULTTEXT_HEIGHT = 14;
		/**
		 * font size of colored text
		 */
		public static final int PT_TEXT_COLORED_FONTSIZE = 20;
		/**
		 * in field view, for a bottom action, allocated width to the the label part is reduced by
		 * this value
		 */
		public static final int FV_TOP_ACTION_LABEL_WIDTH = 55;
		/** font size for composite header
		 *  
		 */
		public static final int COMPOSITE_HDR_FONTSIZE = 16;
		/**
		 * Dashboard composite headers use 14, two units below COMPOSITE_HDR_FONTSIZE (16).
		 */
		public static final int DASHBOARD_COMPOSITE_HDR_FONTSIZE = 14;
		/** font size for list section header
		 *  
		 */
		public static final int LIST_SECTION_HDR_FONTSIZE = 14;
		/** font size for form view section
		 *  
		 */
		public static final int FV_SECTION_FONTSIZE = 15;
		/** height of the pager button
		 * 
		 */
		public static final int PAGERBUTTON_HEIGHT = 30;
		/** width of the pager button
		 * 
		 */
		public static final int PAGERBUTTON_WIDTH = 40;
		public static final int TESTSIZE_OFFSET = 6;

	
		public static final int BUTTON_FONTSIZE = 18;
		public static final int LYT_HDR_FONTSIZE = 18;
		public static final int FV_SECTION_HEADER_HEIGHT = 20;
		public static final int FV_FIRST_FIELD_SIZE = 17;
		public static final int FV_TRACK_COLORBAND_THICKNESS = 4;
		public static final int FV_TITLE_FIELDS_LEFT_RIGHT_MARGIN = 10;
		public static final int FV_TITLE_FIELDS_TOP_BOTTOM_MARGIN = 1;
		public static final int FV_FIELD_ICON_DIMENSION = 20;
		public static final int FV_LEFT_MARGIN = 5;
		public static final int POLLQUESTION_FONTSIZE = 16;
		public static final int BUTTON_WIDTH = 120;
		public static class Margin {
			public static final int FIELD_BOTTOM = 13;
			public static final int LABEL_BOTTOM = 5;
		}

		/**
		 * Button is declared without static, yet it may hold this static field because a static
		 * final double with a constant initializer is a constant variable. Callers reach it as
		 * FieldSettings.Button.WIDTH_REDUCTION_FACTOR without any enclosing instance.
		 */
		public class Button {
			/**
			 * This is a double, so multiplying an int width by it gives a double, and the result
			 * needs an explicit cast to go back to int.
			 */
			public static final double WIDTH_REDUCTION_FACTOR = .33;
		}

	}

	/**
	 * Constants related to color settings in the app
	 * 
	 */
	public static class COLOR {

		/** background color of the form/list title
		 * 
		 */
		public static final int APPTITLEBGCOLOR = Color.WHITE; 
		/** color of the form/list title
		 * 
		 */
		public static final int APPTITLECOLOR = Color.BLACK;
		public static final int AD_SEPARATOR_BG_COLOR = Color.GRAY ;

		/** color of the composite list title
		 * 
		 */
		public static final int COMPOSITETITLEBGCOLOR = Color.BLUE;
		/** color of the composite list title text
		 * 
		 */
		public static final int COMPTITLECOLOR = Color.WHITE;
		/** color of the title fields details text
		 * 
		 */
		public static final int TextCOLORForTitleFields = Color.WHITE;
		/** color of the footer
		 * 
		 */
		public static final int APPFOOTERBGCOLOR = Color.DKGRAY;
		/** color of the form/list body
		 * 
		 */
		public static final int BODYCOLOR = Color.BLACK;
		/** color of the menu item
		 * 
		 */
		public static final int APPFOOTERCOLOR = Color.WHITE;
		/** color of text in TextView Components of the application
		 * 
		 */
		public static final int TextCOLOR = Color.DKGRAY;
		/** color of text in the actionview panel (details of selected action)
		 * 
		 */
		public static final int ACTIONBODYCOLOR = Color.BLACK;
		/** color of the border
		 * 
		 */
		public static final int BORDERCOLOR = Color.GRAY;
		/**
		 * Color.rgb packs the channels with full alpha, so (12, 79, 153) becomes 0xFF0C4F99.
		 * Unlike the Color.WHITE style constants above, fields built with Color.rgb are filled
		 * when COLOR is first initialized rather than being inlined into callers.
		 */
		public static final int BUTTONCOLOR = Color.rgb(12, 79, 153);

		public static final int SCROLL_HDR_BG = Color.rgb(51, 102, 153);
		public static final int SCROLL_HDR_TXT = Color.WHITE;
		public static final int SCROLL_HDR_OTHER_DATES = Color.GRAY;
		public static final int SCROLL_HDR_SELECTED_DATE = Color.BLACK;


		public static final int GRID_MENU_BG = Color.rgb(51, 102, 153);
		public static final int GRID_MENU_OUTLINE = Color.WHITE;

		public static final int GRID_TEXT =  Color.rgb(0,51,102);

		public static final int DASHBOARD_GRID_TEXT =  Color.rgb(255, 255, 255);
		public static final int DASHBOARD_GRID_BG = Color.rgb(53, 118, 181);
		/**
		 * Color.TRANSPARENT has zero alpha, so whatever lies beneath shows through wherever this
		 * colour is used as a fill.
		 */
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR = Color.TRANSPARENT;
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_TEXT_COLOR =  Color.rgb(53, 118, 181);
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_LIST_BG_COLOR = Color.rgb(53, 118, 181);
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_MENU_FILL_COLOR = Color.rgb(51, 102, 153);
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR_WITH_DOWNLOAD_FAILURE = Color.WHITE;
		public static final int DASHBOARD_GRID_WITHBG_IMAGE_LIST_TEXT_COLOR = Color.WHITE;

		public static final int GRID_BG = Color.rgb(255, 255, 255);
		/** background color of the ads bar */
		public static final int ADS_BG_COLOR = Color.WHITE;

		public static final int HMENUBG = Color.rgb(51, 102, 153);

		public static final int SIDE_MENU_BG_COLOR = Color.rgb(58, 58, 58);
		public static final int SIDE_MENU_ITEM_BG_COLOR = Color.rgb(78, 78, 78);
		/**
		 * This holds the same int as SIDE_MENU_BG_COLOR, rgb(58, 58, 58), and follows any change
		 * made to that field.
		 */
		public static final int SIDE_MENU_SEPARATOR_COLOR = SIDE_MENU_BG_COLOR;
		public static final int SIDE_MENU_SECTION_NAME_COLOR = Color.rgb(78, 78, 78);
		public static final int SIDE_MENU_ITEM_TEXT_COLOR = Color.WHITE;

		/**
		 * This is a literal ARGB int. The leading 0xFF alpha makes it opaque, and it has the same
		 * layout that Color.rgb(12, 31, 137) would produce.
		 */
		public static final int HMENUBG_FOCUSED = 0xFF0C1F89;

		public static final int ACTION_TEXT_COLOR = Color.rgb(53, 118, 181);
		public static final int ACTION_BORDER_COLOR = Color.rgb(182, 182, 182);
		public static final int ACTION_FILL_COLOR = Color.rgb(231, 231, 231);
		public static final int ACTION_DESC_COLOR = Color.rgb(128, 0, 12);
		public static final int BOTTON_ACTION_BG_COLOR = Color.rgb(53, 118, 181);
		public static final int BOTTON_ACTION_TEXT_COLOR = Color.WHITE;

		public static final int LYTHDR_BGCOLOR = Color.rgb(231, 231, 231);
		public static final int LID_COMPOSITEHEADERBG = Color.rgb(30, 74, 161);
		public static final int COMPOSITEHEADER_FONT_COLOR = Color.rgb(255, 255, 255);

		public static final int LIST_SECTION_HEADER_BG = Color.rgb(30, 74, 161);
		public static final int LIST_SECTION_HEADER_FONT_COLOR = Color.rgb(255, 255, 255);
		public static final int DASHBOARD_COMPOSITEHEADERBG = Color.rgb(128, 128, 128);
		public static final int DASHBOARD_COMPOSITEHEADER_FONT_COLOR = Color.rgb(53, 118, 181);
		public static final int LIST_COLOR_BAND = Color.rgb(192, 0, 0);

		public static final int FORM_VIEW_TITLE_BG_COLOR = Color.rgb(53, 118, 181);
		public static final int FORM_VIEW_SECTION_HEADER_BG_COLOR = Color.rgb(128, 128, 128);

		public static final int SCROLL_HDR_CENTER_BAR = Color.rgb(51, 102, 153);
		public static final int POLLQUESION_LABEL_COLOR = Color.GRAY;


		public static final int POLLQUESTION_COLOR = Color.rgb(76, 130, 180);
		public static class List {
		}
		
		

	}

	/**
	 * Constants used for the Dates displayed in UI
	 *
	 */
	public static class DateConstants {
		public static final int TWELVE = 12;

		public static final String HRS = "";
		public static final String TWELVEPM = "12:00 PM";
		public static final String PM = "PM";


		public static final String AM = "AM";
		/**
		 * These are fixed English labels held as Java strings rather than string resources, so
		 * Android resource localization does not apply to them.
		 */
		public static final String TIME = "Change Time";
		public static final String DATE = "Change Date";
		public static final String DATETIME = "Change Date Time";
	}

	/**
	 * CustomR wraps ids from the generated R class behind methods and a few fields, grouped like R
	 * itself into attr, color, id, integer, layout, style and string. The fields
	 * (advSearchConditionList, btnAdvSearch, btnAdvSearchClear and the two condition list item
	 * layouts) are read without parentheses, unlike the method wrappers.
	 */
	public static final class CustomR {

		public static final class attr {
		}

		public static final class color {

			/**
			 * Returns a colour resource id, not an ARGB value; it must be resolved through
			 * Resources before it can be drawn.
			 */
			public static final int bright_text_dark_focused() {

				return R.color.bright_text_dark_focused;
			}
		}

		/**
		 *  Resource Id.
		 */
		public static final class id {
			public static final int ImageTitleHeader() {
				return R.id.ImageTitleHeader;
			}

			/**
			 * Several wrappers differ from their resource names. For example, CK_notifId returns
			 * R.id.notifId, CK_ancId returns R.id.anc and CK_msgId returns R.id.msg, so look up R
			 * by the returned field rather than the method name.
			 */
			public static final int CK_notifId() {
				return R.id.notifId;
			}

			public static final int CK_ancId() {
				return R.id.anc;
			}

			public static final int colorBandWx() {
				return R.id.colorBandWx;
			}

			public static final int advSearchConditionList = R.id.advSearchConditionList;

			public static final int btnAdvSearch = R.id.btnAdvSearch;

			public static final int btnAdvSearchClear = R.id.btnAdvSearchClear;

			public static final int CK_msgId() {
				return R.id.msg;
			}

			/**
			 * Fetches the resource as text and converts it with Integer.parseInt. For example,
			 * "42" yields 42, while any non-numeric text throws NumberFormatException.
			 */
			public static final int GetMasterEventID(){
				String masterEvtId = ADDApp.getTheApp().getActivity().getString(R.integer.BEE_Master_Event_ID) ;
				return Integer.parseInt(masterEvtId);
			}

			/**
			 * These four flag readers call Resources.getBoolean on the current activity each time.
			 * Nothing is cached, so every call reads the resource again.
			 */
			public static final boolean IsStandaloneEventApp(){
				return ADDApp.getTheApp().getActivity().getResources().getBoolean(R.bool.BEE_Standalone_Event_App);
			}

			public static final boolean IsAppAnonymousLogin(){
				return ADDApp.getTheApp().getActivity().getResources().getBoolean(R.bool.APP_ANONYMOUS_LOGIN);
			}

			public static final boolean SkipMasterApp(){
				return ADDApp.getTheApp().getActivity().getResources().getBoolean(R.bool.BEE_SKIP_MASTER_APP);
			}
			public static final boolean IsappAllowRegister(){
				return ADDApp.getTheApp().getActivity().getResources().getBoolean(R.bool.APP_ALLOW_REGISTER);		
			}	
			public static final int myLocationText() {
				return R.id.myLocationText;
			}

			public static final int map_view() {
				return R.id.map_view;
			}


			public static final int ButtonNext() {
				return R.id.ButtonNext;
			}

			public static final int ButtonPrev() {
				return R.id.ButtonPrev;
			}

			public static final int ItemLayout() {
				return R.id.ItemLayout;
			}


			public static final int circularView() {
				return R.id.circularView;
			}


			public static final int action_item_image() {
				return R.id.action_item_image;
			}

			public static final int action_item_text() {
				return R.id.action_item_text;
			}

			/**
			 * The popup wrappers map to generically named ids: tracks, scroller, arrow_up and
			 * arrow_down.
			 */
			public static final int popupTracks() {
				return R.id.tracks;
			}

			public static final int popupScroller() {
				return R.id.scroller;
			}

			public static final int popup_arrowup() {
				return R.id.arrow_up;
			}

			public static final int popup_arrowdown() {
				return R.id.arrow_down;
			}

			/**
			 * The action item wrappers return R.id.iv_icon and R.id.tv_title, whose names differ
			 * from the method names.
			 */
			public static final int actionItemIcon() {
				return R.id.iv_icon;
			}

			public static final int actionItemTitle() {
				return R.id.tv_title;
			}

			public static final int ListImage() {
				return R.id.ListImage;
			}

			public static final int MenuImage() {
				return R.id.MenuImage;
			}

			public static final int TRPager() {
				return R.id.TRPager;
			}

			public static final int TextView01()
			{
				return R.id.TextView01;
			}

			public static class ListView {
				public static final int listViewHeader() {
					return R.id.ListViewHeader;
				}
			}

			public static final int decrement() {
				return R.id.decrement;
			}

			public static final int homegridmenu() {
				return R.id.homegridmenu;
			}

			public static final int image_btn_search() {
				return R.id.image_btn_search;
			}

			public static final int increment() {
				return R.id.increment;
			}

			/**
			 * Returns the same id as ItemLayout(), R.id.ItemLayout, so both lookups find the same
			 * view id.
			 */
			public static final int gridViewItem() {
				return R.id.ItemLayout;
			}

			public static final int menuItemImage() {
				return R.id.menuItemImage;
			}

			public static final int menuItemLabel() {
				return R.id.menuItemLabel;
			}

			public static final int search_editbox() {
				return R.id.search_editbox;
			}

			public static final int timepicker_input() {
				return R.id.timepicker_input;
			}

			public static final int TextViewNotification() {
				return R.id.TextViewNotification;
			}

			public static final int listviewindexed() {
				return R.id.listviewindexed ;
			}

			public static final int tabsText() {
				return R.id.tabsText ;
			}

			public static final int ItemData()
			{
				return R.id.ItemData;
			}
			public static final int optButton()
			{
				return R.id.optButton;
			}
			public static final int optText()
			{
				return R.id.optText;
			}

			public static final int  listImageTagKey() {
				return R.id.ListImageTagKey;
			}
			/**
			 * The fb_ wrappers map to ids such as lytFBLogin, btnFBLogin and btnPostMessage, whose
			 * names differ from the method names.
			 */
			public static final int fb_lyt_login(){
				return R.id.lytFBLogin;
			}
			public static final int fb_lyt_post_login(){
				return R.id.lytFBPostLogin;
			}
			public static final int fbBtnLogin(){
				return R.id.btnFBLogin;
			}
			public static final int fbFeedList(){
				return R.id.fbFeedList;
			}
			public static final int fbBtnPostMessage(){
				return R.id.btnPostMessage;
			}
			public static final int fbProfilePic(){
				return R.id.profilePicture;
			}
			public static final int fbBtnPostPhoto(){
				return R.id.btnPostPhoto;
			}
			public static final int fbPostText(){
				return R.id.fbPostText;
			}
			public static final int fbPostImage(){
				return R.id.fbPostImage; 
			}
			public static final int fbBtnCapture(){
				return R.id.btnCapture;
			}
			public static final int fbBtnGallery(){
				return R.id.btnGallery;
			}
			public static final int fbBtnSubmitPost(){
				return R.id.btnSubmitPost;
			}
			public static final int fbProfilePic2()
			{
				return R.id.profilePicture2;
			}
			public static final int btnRetry(){
				return R.id.btnRetry;
			}

			public static class DocumentDownloadDialog {
				public static final int openDocButton() {
					return R.id.openDocButton;
				}

				public static final int emailDocButton()
				{
					return R.id.emailDocButton;
				}

				public static final int downloadDocButton()
				{
					return R.id.downloadDocButton;	
				}

				public static final int cancelButton() {
					return R.id.cancelButton;
				}
				public static final int deleteButton(){
					return R.id.deleteDocButton;
				}

			}

			public static class SettingsDialog {
				public static final int Explanation() {
					return R.id.explanation;
				}

				/**
				 * Returns R.id.cancelButton, the same id as DocumentDownloadDialog.cancelButton,
				 * while MapsDialog uses its own mapcancelButton.
				 */
				public static final int cancelButton() {
					return R.id.cancelButton;
				}

				public static final int autosyncButton() {
					return R.id.autosyncButton;
				}

				public static final int connectionButton() {
					return R.id.connectionButton;
				}

				public static final int syncnowButton() {
					return R.id.syncnowButton;	
				}
			}

			public static class MapsDialog {
				public static final int Explanation() {
					return R.id.mapexplanation;
				}

				public static final int cancelButton() {
					return R.id.mapcancelButton;
				}
				public static final int locationButton() {
					return R.id.locationButton;
				}
				public static final int directionButton() {
					return R.id.directionButton;
				}

			}

			/**
			 * These wrappers return ids whose capitalization differs from the method names, for
			 * example imgFloorPlan returns R.id.ImgFloorPlan.
			 */
			public static class ScrollViewHeader {
				public static final int imgFloorPlan () {
					return R.id.ImgFloorPlan;
				}

				public static final int vpFilter() {
					return R.id.VPfilter;
				}
				public static final int hsView () {
					return R.id.HSView;
				}

				public static final int scrollLayout() {
					return R.id.ScrollLayout;
				}

				public static final int centerBar() {
					return R.id.CenterBar;
				}

				public static final int hsvStartOffset() {
					return R.id.HSVStartOffset;
				}

				public static final int hsvEndOffset() {
					return R.id.HSVEndOffset;
				}

				public static final int scrollHeader() {
					return R.id.ScrollHeader;
				}


			}
		}

		/**
		 * Returns the integer resource id, not the column count; reading the count itself takes
		 * Resources.getInteger.
		 */
		public static final class integer {
			public static final int noOfColumns()
			{
				return R.integer.noOfColumns;
			}
		}
		public static final class layout {

			public static final int seachcontrol() {
				return R.layout.seachcontrol;
			}

			public static final int number_picker() {
				return R.layout.number_picker;
			}

			public static final int number_picker_edit() {
				return R.layout.number_picker_edit;
			}

			public static final int homegridmenu() {
				return R.layout.homegridmenu;
			}
			public static final int gridmenulayout() {
				return R.layout.gridmenulayout;
			}

			public static final int pager() {
				return R.layout.pager;
			}

			public static final int list_view_indexed() {
				return R.layout.list_view_indexed;
			}

			public static final int tabs_bg() {
				return R.layout.tabs_bg;
			}

			public static final int mapsdialog() {
				return R.layout.mapsdialog;
			}

			public static final int maplayout() {
				return R.layout.maplayout;
			}
			public static final int settingsdialog() {
				return R.layout.settingsdialog;
			}

			/**
			 * Maps to R.layout.offline_document_dialog, whose name contains underscores unlike the
			 * method name.
			 */
			public static final int offlinedocumentdialog() {
				return R.layout.offline_document_dialog;
			}

			public static final int  tabhost() {
				return R.layout.tabhost;
			}

			public static final int  list_position() {
				return R.layout.list_position;
			}

			public static final int action_view() {
				return R.layout.action_view;
			}

			public static final int popup_horizontal() {
				return R.layout.popup_horizontal;
			}

			public static final int popup_vertical() {
				return R.layout.popup_vertical;
			}

			public static final int action_item_horizontal() {
				return R.layout.action_item_horizontal;
			}
			public static final int action_item_vertical() {
				return R.layout.action_item_vertical;
			}
			/**
			 * horizontal_separator returns R.layout.horiz_separator, and vertical_separator below
			 * returns R.layout.separator.
			 */
			public static final int horizontal_separator() {
				return R.layout.horiz_separator;
			}
			public static final int vertical_separator() {
				return R.layout.separator;
			}

			public static final int advanced_search_view() {
				return R.layout.advanced_search_view;
			}

			/**
			 * These two layout ids are fields rather than methods, so callers read them without
			 * parentheses.
			 */
			public static final int condition_option_list_item = R.layout.condition_option_list_item;

			public static final int condition_title_list_item = R.layout.condition_title_list_item;

			public static final int livePollLayout()
			{
				return R.layout.livepoll;
			}
			public static final int optionButtonLayout()
			{
				return R.layout.option_button;
			}

			public static final int fb_feed_layout()
			{
				return R.layout.fb_feed_layout;
			}
			public static final int fb_feed_item()
			{
				return R.layout.fb_feed_item;
			}	
			public static final int fb_post_item()
			{
				return R.layout.fb_post_item;
			}
			public static final int list_footer(){
				return R.layout.list_footer;
			}
		}

		public static final class style {

			/**
			 * Returns the style id, which is applied as a theme through the platform's theme APIs.
			 */
			public static final int ADDTheme() {
				return R.style.ADDTheme;
			}

		}
		public static final class string {
			public static final int RenvoliaStore_onCreate() {
				return R.string.RenvoliaStore_onCreate;
			}

			public static final int RenvoliaStore_onUpgrade() {
				return R.string.RenvoliaStore_onUpgrade;
			}

			public static final int app_name() {
				return R.string.app_name;
			}

			public static final int work_connected() {
				return R.string.work_connected;
			}

			public static final int work_disconnected() {
				return R.string.work_disconnected;
			}

			public static final int enable_periodic_sync() {
				return R.string.enable_periodic_sync;
			}

			public static final int disable_periodic_sync() {
				return R.string.disable_periodic_sync;
			}

			/**
			 * Reads the testBuild bool resource as text and returns true only when that text
			 * equals "true" in any letter case, so "TRUE" also gives true. setPath branches on
			 * this value at every call.
			 */
			public static final boolean test_Build(){
				return ADDApp.getTheApp().getActivity().getString(R.bool.testBuild).equalsIgnoreCase("true");
			}
			
			/**
			 * Both readers fetch string resources at call time through the current activity's
			 * Resources and return the text as stored.
			 */
			public static final String fb_app_id(){
				return ADDApp.getTheApp().getActivity().getResources().getString(R.string.facebook_app_id);
			}
			public static final String fb_user_id(){
				return ADDApp.getTheApp().getActivity().getResources().getString(R.string.renvolia_fb_user_id);
			}
		}
	}

	/**
	 * Constants related to User Dialog
	 *
	 */
	public class DialogConstants {
	}

	/**
	 *  Path to store and retrieve the files.
	 */
	public static class Path {
		/**
		 * Built once, when Path is first initialized, from the external storage root,
		 * "/Renvolia/", the package name and a trailing slash, giving ".../Renvolia/<package>/".
		 * Because this initializer calls ADDApp.getTheApp(), any first use of Path, including
		 * getDBPath, evaluates it.
		 */
		public static final String PATH_FOR_OTHER_FILES = Environment.getExternalStorageDirectory().toString() + "/Renvolia/" +  ADDApp.getTheApp().getPackageName() + "/";
		String type = null;
		/**
		 * These directory caches are shared by setPath, getDBPath and getPathForOthers. Both stay
		 * null until setPath first succeeds, and each later setPath call replaces them.
		 */
		private static File filePathForDb = null;
		private static File filePathForOthers = null;

		/**
		 * The database file name that getDBPath joins onto filePathForDb.
		 */
		private static final String DATABASE_NAME = "RenvoliaStore.sqlite";

		/**
		 * Sets both cached directories. A null or empty databasePath adds no subfolder; otherwise
		 * it gets a trailing slash, e.g. "user1" becomes "user1/". On failure, a status message is
		 * shown and then RenvoliaException(-1, ...) is thrown.
		 */
		static void setPath(String databasePath) throws RenvoliaException {

			if (databasePath != null && databasePath.length() > 0)
				databasePath = databasePath + "/";
			else{
				databasePath = "";
			}
			// Test builds keep the database under "Renvolia/<package>/Database/" on shared external
			// storage. Other builds use the app-specific external files directory, which Android
			// removes with the app.
			if (CustomR.string.test_Build()){
				// With databasePath "user1/" the string is
				// ".../Renvolia/<package>//Database/user1/". java.io.File collapses the doubled
				// slash, so the directory becomes ".../Renvolia/<package>/Database/user1". An
				// empty subfolder leaves ".../Database".
				filePathForDb =  new File(Environment.getExternalStorageDirectory().toString() + "/Renvolia/" 
						+  ADDApp.getTheApp().getPackageName() + "/" + "/Database/"+ databasePath);

				// Starts true so that an existing directory counts as success. Only a missing
				// directory depends on mkdirs, which also creates any missing parents.
				boolean createdFilePathForDb = true;

				if(!filePathForDb.exists()){
					createdFilePathForDb = filePathForDb.mkdirs();
				}

				// Posts a status message for the UI thread first, then aborts with code -1.
				// filePathForOthers has not been touched yet in this call, so it keeps its
				// previous value.
				if(!createdFilePathForDb){
					ADDConfirmation.showStatusOnUiThread("Could not create the files in SDCard");
					throw new RenvoliaException(-1,"Could not create the files in SDCard");
				}

				// Points at Renvolia/<package>, the parent of the Database directory handled
				// above.
				filePathForOthers = new File(Environment.getExternalStorageDirectory().toString() + "/Renvolia/", ADDApp.getTheApp().getPackageName() + "/");
				if (!filePathForOthers.exists()){
					boolean created = filePathForOthers.mkdirs();
					filePathForOthers.delete();
					if (!created){
						ADDConfirmation.showStatusOnUiThread("Could not create the files in SDCard");
						throw new RenvoliaException(-1,"Could not create the files in SDCard");
					}
				}
			}else{				
				// Non-test builds root the database under the app-specific external files
				// directory. For example, "user1/" gives "<files dir>/user1/", and an empty
				// subfolder leaves the root itself.
				filePathForDb = ADDApp.getTheApp().getActivity().getExternalFilesDir(null);
				filePathForDb = new File(filePathForDb + "/" + databasePath);
				// Follows the same rule as the test branch: an existing directory passes, and a
				// missing one must be made by mkdirs or the call fails with code -1.
				boolean created = true;
				if (!filePathForDb.exists()){
					created = filePathForDb.mkdirs();
					if (!created){
						ADDConfirmation.showStatusOnUiThread("Could not create the files" );
						throw new RenvoliaException(-1,"Could not create the files" );
					}
				}
				// Other files go to the Downloads subdirectory of the app-specific external files
				// area, whatever databasePath was given.
				filePathForOthers = ADDApp.getTheApp().getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			}
		}

		/**
		 * Calls setPath on every call, so both cached paths are rebuilt and the database directory
		 * is created if missing. For "user1" the result is ".../user1/RenvoliaStore.sqlite".
		 */
		public static File getDBPath(String databasePath) throws RenvoliaException{

			// Because setPath rewrites both static caches, a call here with another subfolder also
			// resets filePathForOthers. Any RenvoliaException from setPath propagates unchanged.
			setPath(databasePath);

			// For "user1" in a test build this yields
			// ".../Renvolia/<package>/Database/user1/RenvoliaStore.sqlite". Only the directory is
			// created here, never the database file.
			File destFile = new File(filePathForDb, DATABASE_NAME);
			return destFile;
		}

		/**
		 * Runs setPath only while filePathForOthers is null, so databasePath matters only on a
		 * first call made before getDBPath. After that, the cached directory is returned whatever
		 * argument is passed.
		 */
		public static String getPathForOthers(String databasePath) throws RenvoliaException{
			if (filePathForOthers == null)
			{
				setPath(databasePath);
			}
			// Concatenation uses the File's path text plus "/", so "<files dir>/Download" becomes
			// "<files dir>/Download/".
			return filePathForOthers + "/";
		}
	}

	/**
	 * SIZE is a non-static inner class, but its constant static finals (100 and 3) can be read as
	 * ADDConstants.SIZE.MAX_LINES_HEIGHT and MIN_LINES_HEIGHT with no instance.
	 */
	public class SIZE
	{
		public static final int MAX_LINES_HEIGHT = 100;
		public static final int MIN_LINES_HEIGHT = 3;
	}


}
