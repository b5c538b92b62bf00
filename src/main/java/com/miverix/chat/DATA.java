/*
 * Holds process-wide mutable state shared by the app's screens: the server base URL, selection
 * flags and values handed from one screen to the next, and cached model lists. Every member is a
 * public static with no locking, so values last until the process ends or some screen overwrites
 * them. A screen sets a value before starting the next, which reads it; flags such as
 * isUserSelectedForNewAgent must be reset by the reader, or a stale true carries into the next
 * visit. Most strings start empty and the lists start null.
 */
package com.miverix.chat;

import com.miverix.chat.models.ChatModel;
import com.miverix.chat.models.ConversationsModel;
import com.miverix.chat.models.DrawerListModel;
import com.miverix.chat.models.EventUsersModel;
import com.miverix.chat.models.EventsModel;
import com.miverix.chat.models.ImagesCategoriesModel;
import com.miverix.chat.models.ImagesGalleryModel;
import com.miverix.chat.models.ReceiveMsgModel;
import com.miverix.chat.models.ServerMsgIDsModel;
import com.miverix.chat.models.TitleSpinnerModel;
import com.miverix.chat.models.UserModel;

import java.util.ArrayList;

public class DATA
{
	/**
	 * Endpoint names are appended directly, as CreateNewAgent does with "createUser", so the value
	 * must end with a slash.
	 */
	public static String mainUrl = "https://www.chatserver.example/chat/apps/";
	/**
	 * Picture messages and gallery images arrive as bare file names and are prefixed with these.
	 */
	public static String msgImageUrl = "http://www.chatserver.example/chatapp/assets/msg-img/";
	public static String galleryImageBaseUrl = "http://media.example/app/assets/gallery/";
	public static String CLIENT_OR_AGENT = "";
	public static String imagePath = "";
	public static boolean isImageCaptured = false;
	public static boolean isToTime = false;
	public static boolean isToDate = false;
	public static String fromTime = "", fromDate = "", toTime = "", toDate = "";
	public static boolean isFromNewEvent = false, isFromSelectContact = false;
	public static String selectedUserId = "";
	public static String selectedUserPauseId = "";
	public static String selectedUserFname = "";
	public static String selectedUserLname = "";
	public static String selectedUserImgLink = "";
	public static boolean isToDateSelected = false, isToTimeSelected = false, isFromDateSelected = false, isFromTimeSelected = false;
	public static boolean isUserSelected = false;
	public static boolean isForMineImage = false;
	public static boolean isFromChatActivity = false;
	public static boolean isFromChatActivityImageSelect = false;
	public static boolean isFromUpdateProfile = false;
	public static String selectedImagePath = "";
	public static String selectedImageDBId = "";
	public static boolean isForward = false;
	public static boolean issendUrl = false;
	public static String urlMsgText = "";
	public static boolean isDeleteImage = false;
	public static boolean isFwdMsg = false;
	public static boolean isFromGallery = false;
	public static String galleryImageUrl = "";
	public static String galleryImageID = "";
	public static String selectedUserMood = "";
	public static String selectedUsePaymentInfo = "";
	/**
	 * Sent as agent_id by CreateNewAgent.saveAgentCall exactly as stored.
	 */
	public static String selectedUserIDS = "";
	public static String selectedEventID = "";
	public static int selectedEventIntex = 0;
	public static String selectedCategoryName = "";
	/**
	 * Unlike the other strings, this starts null rather than empty.
	 */
	public static String serverMsgId;
	public static int numberOfUsersSelected = 0;
	/**
	 * Required by CreateNewAgent's Save action and cleared there on a successful create or on back
	 * press.
	 */
	public static boolean isUserSelectedForNewAgent = false;
	public static String selectedUserFromEvent = "";
	/**
	 * These lists stay null until some screen assigns them, so readers must check for null or
	 * assign first.
	 */
	public static ArrayList<ConversationsModel> allMainList;
	public static ArrayList<EventsModel> allEvents;
	public static ArrayList<EventUsersModel> allEventUsers;
	public static ArrayList<ConversationsModel> listToCheckUnreadMsg;
	public static ArrayList<ConversationsModel> listToCheckUnreadBatch;
	public static ArrayList<TitleSpinnerModel> spinnerTitles;
	/**
	 * Starts at 0 until assigned.
	 */
	public static int lastInsertedMsgID;
	public static ArrayList<ChatModel> allMessages;
	public static ArrayList<ServerMsgIDsModel> allIds;
	public static ArrayList<ChatModel> allNotSentMessages;
	public static ArrayList<DrawerListModel> allDrawerItems;
	public static ArrayList<UserModel> UserInfo;
	public static ArrayList<ImagesCategoriesModel> allCategories;
	public static ArrayList<ImagesGalleryModel> allImagesGallery, allImagesGalleryFiltered;
	public static ArrayList<ReceiveMsgModel> allReceiveMsgs;
	public static int selectedGalleryImagePosition;
	/**
	 * Both lists share the UserModel type and start null.
	 */
	public static ArrayList<UserModel> ClientOrAgentArray,allClientsToAssign;
}
