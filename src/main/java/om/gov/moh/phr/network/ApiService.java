/*
 * Declares the server endpoints as a Retrofit interface, with each method mapping to one HTTP
 * call. Calling a method only builds an unexecuted Call, which the caller runs with execute or
 * enqueue. Relative paths resolve against the base URL of the Retrofit instance, and map bodies
 * are serialized by its converter. A Call<ResponseBody> returns the raw body for the caller to
 * parse and close, while typed calls are converted into the holder class. Most methods take the
 * Authorization header value as the first argument and send it unchanged, so it must already
 * include any scheme prefix.
 */
package om.gov.moh.phr.network;

import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder;
import om.gov.moh.phr.apimodels.ApiDependentsHolder;
import om.gov.moh.phr.apimodels.ApiEncounterDeptName;
import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;
import om.gov.moh.phr.apimodels.ApiHomeHolder;
import om.gov.moh.phr.apimodels.ApiImmunizationHolder;
import om.gov.moh.phr.apimodels.ApiLabOrdersListHolder;
import om.gov.moh.phr.apimodels.ApiMediaProcedureHolder;
import om.gov.moh.phr.apimodels.ApiMedicationHolder;
import om.gov.moh.phr.apimodels.ApiOTPHolder;
import om.gov.moh.phr.apimodels.ApiOrganDonationHolder;
import om.gov.moh.phr.apimodels.ApiRelationMaster;
import om.gov.moh.phr.apimodels.ApiVirtualAppointments;
import om.gov.moh.phr.apimodels.ApiVisitFeedbackHolder;
import om.gov.moh.phr.apimodels.ApiVisitInfo;
import om.gov.moh.phr.apimodels.BloodDonationApiHolder;
import om.gov.moh.phr.apimodels.BloodDonationApptApiHolder;
import om.gov.moh.phr.apimodels.FhirInstitutes;
import om.gov.moh.phr.apimodels.Regions;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Sends a caller-chosen Content-Type and no Authorization header; the reply stays raw for the
     * caller to parse.
     */
    @POST("login/getToken")
    Call<ResponseBody> getToken(
            @Header("Content-Type") String contentType,
            @Body Map<String, String> params
    );

    /**
     * Not a multipart request: whatever the map holds is serialized into a single body by the
     * converter.
     */
    @POST("file/uploadAndroid")
    Call<ResponseBody> uploadFile(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    /**
     * Sends no header at all, so the only media type is the one the converter sets on the body.
     */
    @POST("validatePerson")
    Call<ResponseBody> validatePerson(
            @Body Map<String, Object> params
    );

    // OTP validation.
    @POST("v2/validateOtp")
    Call<ResponseBody> validateOtp(@Header("Content-Type") String contentType,
                                   @Body Map<String, Object> requestDto);

    /**
     * Unlike validateOtp, the reply is converted into ApiOTPHolder rather than left raw.
     */
    @POST("v2/getOtp")
    Call<ApiOTPHolder> getOtp(@Header("Content-Type") String contentType,
                         @Body Map<String, Object> requestDto);

    /**
     * Registration and unRegister take the same header-plus-map shape and differ only in path.
     */
    @POST("v2/device/register")
    Call<ResponseBody> registerDevice(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    //unregister
    @POST("v2/device/unRegister")
    Call<ResponseBody> unregisterDevice(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    /**
     * The body is a Map<String, String>, so every value, numeric ids included, goes out as a
     * string.
     */
    @POST("demographics/v2/dependent")
    Call<ApiDependentsHolder> getDependents
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, String> requestDto
            );

    /**
     * The reply is a raw body; the caller decides how to read the image bytes or text it holds.
     */
    @POST("demographics/getPersonImage")
    Call<ResponseBody> getPersonImage
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    /**
     * Same string-only body shape as getDependents, converted into ApiAppointmentsListHolder.
     */
    @POST("demographics/v2/appointment")
    Call<ApiAppointmentsListHolder> getPatientsAppointments
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, String> requestDto
            );

    /**
     * The three slot lookups share one header-plus-map shape and return raw bodies; only the path
     * tells them apart.
     */
    @POST("appointment/getSelfAppSlots")
    Call<ResponseBody> getSlots(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    @POST("appointment/getRescheduleSlots")
    Call<ResponseBody> getRescheduleSlots(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    @POST("appointment/getRescheduleSlotsEarlyDate")
    Call<ResponseBody> getRescheduleSlotsEarlyDate(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    /**
     * A GET, so the only inputs are the header and estCode, which as a primitive long is always in
     * the query and cannot be left out.
     */
    @GET("appointment/getClinics")
    Call<ResponseBody> getEnabledClinicsForAppointment(
            @Header("Authorization") String auth,
            @Query("estCode") long organCode);

    /**
     * Posts the appointment map and leaves the list of institutions in the raw body for the caller
     * to parse.
     */
    @POST("appointment/v2/getAppInstitutes")
    Call<ResponseBody> getEnabledInstitutionsForAppointment(@Header("Authorization") String auth,
                                                            @Body Map<String, Object> appointmentDto);

    /**
     * Takes only the header; there is no filter, so the whole master list comes back raw.
     */
    @GET("master/getDocType")
    Call<ResponseBody> getDocTypesMaster(@Header("Authorization") String auth);

    //appointment flow
    @POST("appointment/v2/save")
    Call<ResponseBody> saveAppointment(@Header("Authorization") String auth,
                                       @Body Map<String, Object> appointmentsList);

    /**
     * Same shape as the save call before it; the map content alone separates a reschedule from a
     * new booking.
     */
    @POST("appointment/v2/saveReschedule")
    Call<ResponseBody> saveRescheduleAppointment(@Header("Authorization") String auth,
                                                @Body Map<String, Object> rescheduleAppointmentDto);

    /**
     * Whatever the names say, the first argument goes out as the Authorization header and the map
     * as the body.
     */
    @POST("appointment/v2/cancel")
    Call<ResponseBody> cancelAppointment(
            @Header("Authorization") String encounterType,
            @Body Map<String, Object> encounterTypeId);

    @POST("BloodDonation/cancelAppointment")
    Call<ResponseBody> cancelBloodDonationAppointment(
            @Header("Authorization") String encounterType,
            @Query("appId") String encounterTypeId);

    @GET("documentReference/id/{id}")
    Call<ResponseBody> getDocumentReportDetails
            (
                    @Header("Authorization") String auth,
                    @Path("id") String documentId
            );

    /**
     * The raw body holds the list; the request map is the only filter.
     */
    @POST("documentReference/v2/civilId")
    Call<ResponseBody> getProviderDocsList
            (@Header("Authorization") String auth,
             @Body Map<String, Object> patientRequestDto);

    /**
     * Same header-plus-map shape as the provider document list, on its own path.
     */
    @POST("demographics/v2/getVitalInfo")
    Call<ResponseBody> getVitalInfo
            (@Header("Authorization") String auth,
             @Body Map<String, Object> patientRequestDto);

    /**
     * Saving a blood donation appointment returns a raw body; no typed holder is used.
     */
    @POST("BloodDonation/saveAppointment")
    Call<ResponseBody> saveBloodDonationAppt
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    /**
     * As in cancelAppointment, the first argument is the Authorization value and the map is the
     * body, whatever the names say.
     */
    @POST("BloodDonation/getDonationTypeList")
    Call<ResponseBody> getDonationTypeList(
            @Header("Authorization") String encounterType,
            @Body Map<String, Object> encounterTypeId);

    /**
     * Another raw-body blood donation lookup keyed by whatever the request map carries.
     */
    @POST("BloodDonation/getBloodBankList")
    Call<ResponseBody> getInstForBloodDonationAppt
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    // Blood Donation
    @POST("BloodDonation/history")
    Call<BloodDonationApiHolder> getDonationsHistory
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Long> requestDto
            );

    // Blood Donation
    @POST("BloodDonation/getTimeslots")
    Call<ResponseBody> getDonationSlots
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    /**
     * A Map<String, Long> body sends numbers, so an id such as 0123 arrives as 123 and a value
     * beyond the long range cannot be passed.
     */
    @POST("BloodDonation/getDonorAppointments")
    Call<BloodDonationApptApiHolder> getDonerAppointments
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Long> requestDto
            );

    /**
     * verifyMpiPerson posts to this same path, but with a Map<String, Long> body.
     */
    @POST("demographics/refreshInstitute")
    Call<ResponseBody> refreshInstitute
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    /**
     * Converted into ApiDependentsHolder, the same type getDependents returns, so both replies
     * parse the same way.
     */
    @POST("demographics/refreshPersonInfo")
    Call<ApiDependentsHolder> refreshDependents
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Long> requestDto
            );

    /**
     * Same path as refreshInstitute; only the body type differs, so every value here is a number.
     */
    @POST("demographics/refreshInstitute")
    Call<ResponseBody> verifyMpiPerson
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Long> requestDto
            );

    /**
     * Saving sends an Object-valued map, so nested values are serialized as the converter sees
     * fit.
     */
    @POST("donation/save")
    Call<ResponseBody> saveDonations
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> bloodDonation
            );

    /**
     * The reply is converted into ApiOrganDonationHolder instead of being left raw.
     */
    @POST("donation/findByCivilId")
    Call<ApiOrganDonationHolder> getOrganDonationData
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    //DiagnosticReport
    @POST("diagnosticReport/v2/report")
    Call<ResponseBody> getDiagnosticReportDetails
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> diagnosticReportDto
            );

    /**
     * Returns raw vital sign data; grouping by date is whatever the server puts in the body.
     */
    @POST("vitalSigns/vitalDatewise")
    Call<ResponseBody> vitalSigns
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> requestDto
            );

    /**
     * Lists uploaded files as a raw body; the document ids in it are what deleteFile, publishFile
     * and the download call take.
     */
    @POST("file/v2/list")
    Call<ResponseBody> getUploadedFiles(@Header("Authorization") String auth,
                                        @Body Map<String, Object> requestDto);

    /**
     * A GET: only the header and the URL-encoded document id in the path are sent.
     */
    @GET("file/delete/{docId}")
    Call<ResponseBody> deleteFile(@Header("Authorization") String auth,
                                  @Path("docId") String docId);

    /**
     * Converted into ApiEncountersHolder; the map carries the lookup keys.
     */
    @POST("encounter/v2/civilId")
    Call<ApiEncountersHolder> getEncounterResp
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> apiRequestHolder
            );

    /**
     * The lab and medication groupByEncounters calls return typed holders, while the procedure one
     * further down returns a raw body.
     */
    @POST("labOrder/groupByEncounters")
    Call<ApiLabOrdersListHolder> labOrderGroupByEncounters
            (@Header("Authorization") String auth,
             @Body Map<String, Object> labDateHolder);

    /**
     * Culture, textual and tabular reports share one shape, with the order id first and the
     * patient id second as path segments. Swapping the two arguments requests a different URL with
     * no error from the client side.
     */
    @GET("labReport/patient/culture/{orderId}/{patientId}")
    Call<ResponseBody> labReportCulture
            (
                    @Header("Authorization") String auth,
                    @Path("orderId") String orderId,
                    @Path("patientId") String patientId
            );
    /**
     * Differs from the culture call only in the report kind segment.
     */
    @GET("labReport/patient/textual/{orderId}/{patientId}")
    Call<ResponseBody> labReportTextual
            (
                    @Header("Authorization") String auth,
                    @Path("orderId") String orderId,
                    @Path("patientId") String patientId
            );
    /**
     * Like the two before it, but with an extra fixed phr segment before the ids.
     */
    @GET("labReport/patient/tabular/phr/{orderId}/{patientId}")
    Call<ResponseBody> labReportTabular
            (
                    @Header("Authorization") String auth,
                    @Path("orderId") String orderId,
                    @Path("patientId") String patientId
            );

    /**
     * Same map shape as the lab grouping, converted into ApiMedicationHolder.
     */
    @POST("medicationOrder/groupByEncounters")
    Call<ApiMedicationHolder> medicationReportsGroupByEncounters
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> labDateHolder
            );

    /**
     * Scheduled immunizations come back raw, while given ones below are converted into
     * ApiImmunizationHolder; both take string-only maps.
     */
    @POST("immunization/v2/scheduled")
    Call<ResponseBody> scheduledImmunization
            (
             @Header("Authorization") String auth,
             @Body Map<String, String> requestDto
            );

    /**
     * Converted into ApiImmunizationHolder using the same string-only body shape.
     */
    @POST("immunization/given")
    Call<ApiImmunizationHolder> givenImmunization
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, String> requestDto
            );

    /**
     * Radiology report lookup by a map body, with a raw reply.
     */
    @POST("diagnosticOrder/v2/encounterId")
    Call<ResponseBody> getRadReport
            (@Header("Authorization") String auth,
             @Body Map<String, Object> diagnosticOrderHolder);

    @POST("media/file")
    Call<ResponseBody> getMediaFile(
            @Header("Authorization") String auth,
            @Body Map<String, Object> requestDto
    );

    // Chat
    @GET("chat/getMessage/{messageId}")
    Call<ResponseBody> getMessages(@Header("Authorization") String auth,
                                   @Path("messageId") String messageId);

    @GET("chat/markAsRead/{messageId}/{recipient}")
    Call<ResponseBody> markAsRead
            (
                    @Header("Authorization") String auth,
                    @Path("messageId") String encounterId,
                    @Path("recipient") String employeeCode
            );

    /**
     * The recipient code fills one URL-encoded path segment, and the reply is converted into
     * ApiFriendChatListHolder.
     */
    @GET("chat/v2/getMessageByRecipient/{recipientCode}")
    Call<ApiFriendChatListHolder> getMessageByRecipient
            (@Header("Authorization") String auth,
             @Path("recipientCode") String employeeCode);

    /**
     * Home screen data converted into ApiHomeHolder.
     */
    @POST("demographics/v2/phrHome")
    Call<ApiHomeHolder> phrHome(
            @Header("Authorization") String auth,
            @Body Map<String, Object> phrHomeHolder
    );

    /**
     * Visit creation, visit info and clinical encounter creation are separate calls; nothing here
     * chains them, so their order is up to the caller.
     */
    @POST("appointment/visit/create")
    Call<ResponseBody> createVisit(
            @Header("Authorization") String auth,
            @Body Map<String, Object> visitRequestDto
    );

    /**
     * Despite the parameter name, the whole map is sent as the body.
     */
    @POST("appointment/getVisitInfo")
    Call<ApiVisitInfo> getVisitInfo(
            @Header("Authorization") String auth,
            @Body Map<String, Object> encounterId
    );

    /**
     * Raw reply; any created ids must be parsed from the body by the caller.
     */
    @POST("appointment/clinicalEncounter/create")
    Call<ResponseBody> createClinicalEncounter(
            @Header("Authorization") String auth,
            @Body Map<String, Object> encounterRequestDto
    );

    /**
     * Unlike the lab and medication groupings, this reply stays raw.
     */
    @POST("procedure/groupByEncounters")
    Call<ResponseBody> proceduresGroupByEncounters
            (@Header("Authorization") String auth,
             @Body Map<String, Object> labDateRequestDto);

    /**
     * Resolves to mediaList directly under the base URL, with no prefix segment, and is converted
     * into ApiMediaProcedureHolder.
     */
    @POST("mediaList")
    Call<ApiMediaProcedureHolder> mediaProcedureReports
            (@Header("Authorization") String auth, @Body Map<String, Object> requestDto);

    /**
     * Procedure notes and nurse notes share one map shape and differ only in path.
     */
    @POST("procedure/v2/notes")
    Call<ResponseBody> getProcedureNotes
            (@Header("Authorization") String auth,
             @Body Map<String, Object> procedureIdHolder);

    @POST("procedure/v2/nurseNotes")
    Call<ResponseBody> getProcedureNurseNotes
            (@Header("Authorization") String auth,
             @Body Map<String, Object> procedureIdHolder);

    /**
     * The encounter id fills one URL-encoded path segment of a GET.
     */
    @GET("clinicalNotes/encounter/{encounterId}")
    Call<ResponseBody> getImpressionNotes
            (
                    @Header("Authorization") String auth,
                    @Path("encounterId") String encounterId
            );

    /**
     * The TB calls below all send the header plus a map body, except feedbackPara, which is a
     * header-only GET; every one of them returns a raw body.
     */
    @POST("TB/tbPatientsList")
    Call<ResponseBody> getTBPatientList
            (@Header("Authorization") String auth,
             @Body Map<String, Object> patientIdHolder);

    /**
     * Saves a TB schedule by posting the map as the body.
     */
    @POST("TB/saveTbSchedule")
    Call<ResponseBody> saveTbSchedule
            (@Header("Authorization") String auth,
             @Body Map<String, Object> requestDto
            );

    @POST("TB/tbScheduledPatients")
    Call<ResponseBody> getTBScheduledPatients
            (@Header("Authorization") String auth,
             @Body Map<String, Object> requestDto
            );

    /**
     * Header-only GET with no parameters.
     */
    @GET("TB/feedbackPara")
    Call<ResponseBody> getTBfeedbackPara(@Header("Authorization") String auth);

    @POST("TB/saveTbFeedback")
    Call<ResponseBody> saveTbFeedback
            (@Header("Authorization") String auth,
             @Body Map<String, Object> saveFeedbackRequestDto
            );

    @POST("TB/tbPatientFeedbacks")
    Call<ResponseBody> getTBPatientFeedbacks
            (@Header("Authorization") String auth,
             @Body Map<String, Object> feedbackIdStartRequestDto
            );

    /**
     * Posting here only returns a raw reply; any meeting details must be parsed from it.
     */
    @POST("TB/initiateCall")
    Call<ResponseBody> initiateCall
            (@Header("Authorization") String auth,
             @Body Map<String, Object> requestDto
            );

    @GET("file/downloadBFile/{docId}")
    Call<ResponseBody> getUploadedFile(@Header("Authorization") String auth,
                                                 @Path("docId") String docId);

    @POST("feedback/save")
    Call<ResponseBody> saveFeedback
            (@Header("Authorization") String auth,
             @Body Map<String, Object> saveFeedbackRequestDto
            );

    /**
     * feedbackType fills the path as a decimal number; for example, passing 6 requests the same
     * URL as getDefaultersQuestions and 7 the same as getDeclineReasonForOrganDonationsQuestions.
     */
    @GET("feedback/feedbackQuestions/{feedbackType}")
    Call<ApiVisitFeedbackHolder> getServiceFeedbackQuestions(
            @Header("Authorization") String auth,
            @Path("feedbackType") int feedbackType);

    @GET("feedback/questions")
    Call<ApiVisitFeedbackHolder> getFeedbackQuestions(
            @Header("Authorization") String auth);

    /**
     * Header-only GET converted into the same ApiVisitFeedbackHolder as the other question lists.
     */
    @GET("feedback/shifaVisitQuestions")
    Call<ApiVisitFeedbackHolder> getShifaVisitQuestions(
            @Header("Authorization") String auth);

    /**
     * Answers are posted as a map, and the reply stays raw.
     */
    @POST("feedback/saveShifaVisit")
    Call<ResponseBody> saveShifaVisitFeedback
            (@Header("Authorization") String auth,
             @Body Map<String, Object> requestDto
            );

    /**
     * The number is part of the literal path, so the caller cannot change it.
     */
    @GET("feedback/feedbackQuestions/6")
    Call<ApiVisitFeedbackHolder> getDefaultersQuestions(
            @Header("Authorization") String auth);

    @GET("feedback/feedbackQuestions/7")
    Call<ApiVisitFeedbackHolder> getDeclineReasonForOrganDonationsQuestions(
            @Header("Authorization") String auth);

    /**
     * A POST with only a header: Retrofit sends an empty body.
     */
    @POST("BloodDonation/getQuestionnairList")
    Call<ResponseBody> getQuestionnaireList
            (
                    @Header("Authorization") String auth
            );

    /**
     * The int regCode is written into the path as a decimal number.
     */
    @GET("master/getFhirInstitute/{regCode}")
    Call<FhirInstitutes> getFhirInstitutes(
            @Header("Authorization") String auth,
            @Path("regCode") int regCode);

    /**
     * Master relation list, header only, converted into ApiRelationMaster.
     */
    @GET("master/relation")
    Call<ApiRelationMaster> getRelationMast
            (
                    @Header("Authorization") String auth
            );

    @GET("master/getRegions")
    Call<Regions> getRegions
            (
                    @Header("Authorization") String auth
            );

    /**
     * Posts the family member map for validation and returns the raw outcome.
     */
    @POST("mpi/validateMpiPatientInfo")
    Call<ResponseBody> verifyFamilyMemberInfo
            (@Header("Authorization") String auth,
             @Body Map<String, Object> familyMemberHolder);

    /**
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * of the base URL. Every other path here is relative to the base URL.
     */
    @POST("/api/v1/pre-auth/meeting/{id}/meeting-token")
    Call<ResponseBody> getMeetingParams
            (
                    @Header("Authorization") String auth,
                    @Path("id") String meetingId
            );

    // Payment
    @POST("HealthPaymentAPI/ePayment/InitiatePayment")
    Call<ResponseBody> getPaymentUrl(@Header("Content-Type") String contentType,
                                     @Body Map<String, Object> accessTokenHolder);

    /**
     * A POST with no body, so Retrofit sends an empty one; paymentId is URL-encoded into the path
     * and only Content-Type is sent.
     */
    @POST("HealthPaymentAPI/ePayment/PaymentResponse/{paymentId}")
    Call<ResponseBody> redirectUrl(@Header("Content-Type") String contentType,
                                   @Path("paymentId") String paymentId);

    /**
     * civilId is a primitive long, so it is always in the query; documentRefId is a String and
     * Retrofit leaves it out when null.
     */
    @POST("file/getLeaveCertificate")
    Call<ResponseBody> getLeaveCertificate
            (
                    @Header("Authorization") String auth,
                    @Query("civilId") long civilId,
                    @Query("documentRefId") String documentRefId
            );

    /**
     * publishFile and unPublishFile are GETs differing only in path, each taking the document id
     * as one path segment.
     */
    @GET("file/publish/{docId}")
    Call<ResponseBody> publishFile(
            @Header("Authorization") String auth,
            @Path("docId") String docId);

    @GET("file/unPublish/{docId}")
    Call<ResponseBody> unPublishFile(
            @Header("Authorization") String auth,
            @Path("docId") String docId);

    /**
     * Despite the parameter name, the map is sent as the body and the reply is converted into
     * ApiVirtualAppointments.
     */
    @POST("appointment/getAllAppointments")
    Call<ApiVirtualAppointments> getVirtualAppointments(
            @Header("Authorization") String auth,
            @Body Map<String, Object> phrHomeHolder
    );

    // Search by patient id.
    @GET("demographics/civilId/{civilId}")
    Call<ResponseBody> searchForPatientRequest(@Header("Authorization") String auth,
                                               @Path("civilId") String civilId);

    /**
     * Converted into ApiEncounterDeptName.
     */
    @POST("encounter/encounterDeptName")
    Call<ApiEncounterDeptName> encounterDepName
            (@Header("Authorization") String auth,
             @Body Map<String, Object> encounterRequestDto
             );

    /**
     * String-only body, like getDependents; the recent search list comes back raw.
     */
    @POST("demographics/v2/getRecentSearch")
    Call<ResponseBody> getRecentSearch
            (
                    @Header("Authorization") String authorization,
                    @Body Map<String, String> apiRecentSearchRequest
            );

    // Block chat recipient
    @POST("websocket/blockRecipient")
    Call<ResponseBody> blockChat
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> patientRequestDto
            );

    // Unblock chat recipient
    @POST("websocket/unBlockRecipient")
    Call<ResponseBody> unblockChat
            (
                    @Header("Authorization") String auth,
                    @Body Map<String, Object> patientRequestDto
            );

}
