package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int CatchSorryDialogTitle = R.string.catch_sorry_dialog_title;
    public static final int actionCancelled = R.string.action_cancelled;
    public static final int calendarPermissionDenied = R.string.calendar_permission_denied;
    public static final int cameraPermissionDenied = R.string.camera_permission_denied;
    public static final int deleteConfirmation = R.string.delete_confirmation;
    public static final int dialogButton = R.string.dialog_button;
    public static final int docTypesErrorMessage = R.string.doc_types_error_message;
    public static final int docTypesErrorTitle = R.string.doc_types_error_title;
    public static final int documentLoaded = R.string.document_loaded;
    public static final int errorMessage = R.string.error_message;
    public static final int errorTitle = R.string.error_title;
    public static final int fileDeleted = R.string.file_deleted;
    public static final int filePublished = R.string.file_published;
    public static final int fileRequired = R.string.file_required;
    public static final int fileTooLarge = R.string.file_too_large;
    public static final int fileUnpublished = R.string.file_unpublished;
    public static final int galleryPermissionDenied = R.string.gallery_permission_denied;
    public static final int indefinite = R.string.indefinite;
    public static final int indormal = R.string.indormal;
    public static final int infoDialogButton = R.string.info_dialog_button;
    public static final int infoDialogMessage = R.string.info_dialog_message;
    public static final int infoDialogTitle = R.string.info_dialog_title;
    public static final int leaveNoticeMessage = R.string.leave_notice_message;
    public static final int leaveNoticeTitle = R.string.leave_notice_title;
    public static final int loadFailed = R.string.load_failed;
    public static final int loginRequiredMessage = R.string.login_required_message;
    public static final int loginRequiredTitle = R.string.login_required_title;
    public static final int mediaTabTitle = R.string.media_tab_title;
    public static final int no = R.string.no;
    public static final int noAllergies = R.string.no_allergies;
    public static final int noConnectionButton = R.string.no_connection_button;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int noHistory = R.string.no_history;
    public static final int noMedications = R.string.no_medications;
    public static final int noProblems = R.string.no_problems;
    public static final int noRecentMedications = R.string.no_recent_medications;
    public static final int normal = R.string.normal;
    public static final int offlineAction = R.string.offline_action;
    public static final int offlineMessage = R.string.offline_message;
    public static final int offlineTitle = R.string.offline_title;
    public static final int ok = R.string.ok;
    public static final int order_date_title = R.string.order_date_title;
    public static final int ordered_by = R.string.ordered_by;
    public static final int patientLabel = R.string.patient_label;
    public static final int proceduresTabTitle = R.string.procedures_tab_title;
    public static final int publishConfirmation = R.string.publish_confirmation;
    public static final int relased_time = R.string.relased_time;
    public static final int requestFailed = R.string.request_failed;
    public static final int scheduleStatusA = R.string.schedule_status_a;
    public static final int scheduleStatusF = R.string.schedule_status_f;
    public static final int scheduleStatusNone = R.string.schedule_status_none;
    public static final int selectDocumentType = R.string.select_document_type;
    public static final int sickLeave = R.string.sick_leave;
    public static final int sickLeaveCertificate = R.string.sick_leave_certificate;
    public static final int sorryDialogButton = R.string.sorry_dialog_button;
    public static final int titleRequired = R.string.title_required;
    public static final int unpublishConfirmation = R.string.unpublish_confirmation;
    public static final int uploadSuccess = R.string.upload_success;
    public static final int yes = R.string.yes;
}
