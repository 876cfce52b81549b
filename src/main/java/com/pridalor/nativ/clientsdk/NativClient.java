/*
 * Declares the app's remote HTTP API as an annotated interface for the AWS API Gateway mobile
 * connector, with one method per endpoint and no logic of its own. Each Operation annotation pairs
 * a path under the service endpoint with an HTTP method. Each Parameter annotation puts its
 * argument into the named header, query key or path slot, and the single unannotated argument,
 * where present, is sent as the request body. Responses come back as the model types the methods
 * return. Most calls carry an Authorization header; the login, news, quiz, request-access and
 * letter video calls do not.
 */
package com.pridalor.nativ.clientsdk;

import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.pridalor.nativ.clientsdk.model.ApprovedReportRequest;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.clientsdk.model.NewsItemArray;
import com.pridalor.nativ.clientsdk.model.QuizQuestionsArray;
import com.pridalor.nativ.clientsdk.model.Report;
import com.pridalor.nativ.clientsdk.model.ReportArray;
import com.pridalor.nativ.clientsdk.model.ReportForm;
import com.pridalor.nativ.clientsdk.model.SettingsArray;
import com.pridalor.nativ.clientsdk.model.SystemMessage;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.model.DeviceRegistration;
import com.pridalor.nativ.framework.model.MailCheckRequest;
import com.pridalor.nativ.framework.model.PhoneRequest;
import com.pridalor.nativ.framework.model.DeviceInfoRequest;
import com.pridalor.nativ.framework.model.UserCreateRequest;

/**
 * Base address of the service; every Operation path below is appended to it.
 */
@Service(endpoint = "https://api.example/real_prod_june")
public interface NativClient {
    /**
     * Sends an Empty body, so the only real input is the Authorization header; the result comes
     * back as a SystemMessage.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/block-check", method = "POST")
    SystemMessage blockCheckPost(Empty body, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Only token fills the path segment; the rest go into the query string. Arguments bind by Java
     * position, and lng comes before lat here, so a caller passing them in the usual
     * latitude-first order would send swapped coordinates without any error.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/external_sources/{token}/report", method = "POST")
    Empty externalSourcesTokenReportPost(@Parameter(location = "query", name = "file_data_hash") String fileDataHash, @Parameter(location = "query", name = "lng") String lng, @Parameter(location = "query", name = "lat") String lat, @Parameter(location = "path", name = "token") String token, @Parameter(location = "query", name = "camera_id") String cameraId, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Every free-text field, description included, travels in the query string rather than in a
     * request body.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/feedback/bug_reports", method = "POST")
    Empty feedbackBugReportsPost(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "frequency") String frequency, @Parameter(location = "query", name = "description") String description, @Parameter(location = "query", name = "when") String when, @Parameter(location = "query", name = "additional") String additional, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Same shape as the improvements call below; only the path differs.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/feedback/general", method = "POST")
    Empty feedbackGeneralPost(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "description") String description, @Parameter(location = "header", name = "Authorization") String authorization);

    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/feedback/improvements", method = "POST")
    Empty feedbackImprovementsPost(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "description") String description, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * The argument called body is a query parameter named body, not the HTTP request body;
     * report_id ties the text to one report.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/feedback/user-response", method = "POST")
    Empty feedbackUserResponsePost(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "report_id") String reportId, @Parameter(location = "query", name = "body") String body, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Carries no Authorization header; access is checked through the code query value alone.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/letter/video/{id}", method = "GET")
    Empty letterVideoIdGet(@Parameter(location = "path", name = "id") String id, @Parameter(location = "query", name = "code") String code);

    /**
     * Takes no arguments, so nothing is supplied for the id segment in the path.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/letter/video/{id}", method = "OPTIONS")
    Empty letterVideoIdOptions();

    /**
     * Arguments run as new_code, code, id, which differs from the order the path and the GET call
     * use.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/letter/video/{id}", method = "POST")
    Empty letterVideoIdPost(@Parameter(location = "query", name = "new_code") String newCode, @Parameter(location = "query", name = "code") String code, @Parameter(location = "path", name = "id") String id);

    /**
     * Takes a DeviceRegistration body with no Authorization header and returns the User the server
     * answers with.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/login", method = "POST")
    User loginPost(DeviceRegistration body);

    /**
     * Takes no arguments and no Authorization header.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/news", method = "GET")
    NewsItemArray newsGet();

    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/quiz", method = "GET")
    QuizQuestionsArray quizGet();

    /**
     * Authorization is the fourth argument here rather than the last, with comment after it, so
     * positional calls must follow this exact order.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/reports/{id}/approve_changes", method = "POST")
    Report reportsIdApproveChangesPost(@Parameter(location = "path", name = "id") String id, @Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "changes_approval_status") String changesApprovalStatus, @Parameter(location = "header", name = "Authorization") String authorization, @Parameter(location = "query", name = "comment") String comment);

    /**
     * The ReportForm is the request body, while id fills the path segment.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/reports/{id}/form", method = "POST")
    Empty reportsIdFormPost(@Parameter(location = "path", name = "id") String id, ReportForm body, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Shares its path with the POST below; GET only reads the report named by id.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/reports/{id}", method = "GET")
    Report reportsIdGet(@Parameter(location = "path", name = "id") String id, @Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * The is_hidden and is_favorite flags are passed as strings, so the caller formats the boolean
     * text itself.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/reports/{id}", method = "POST")
    Report reportsIdPost(@Parameter(location = "path", name = "id") String id, @Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "is_hidden") String isHidden, @Parameter(location = "query", name = "is_favorite") String isFavorite, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Uses the query key file_data_md5, whereas the external source call uses file_data_hash, and
     * lng again comes before lat.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/reports", method = "POST")
    ApprovedReportRequest reportsPost(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "lng") String lng, @Parameter(location = "query", name = "file_data_md5") String fileDataMd5, @Parameter(location = "query", name = "lat") String lat, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Takes a PhoneRequest body and no Authorization header.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/request-access", method = "POST")
    Empty requestAccessPost(PhoneRequest body);

    /**
     * The user token goes under the query key token here, not in_app_token as on the report and
     * feedback calls.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/settings", method = "GET")
    SettingsArray settingsGet(@Parameter(location = "query", name = "token") String token, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Unlike the other user calls, in_app_token is sent as a header, not as a query parameter.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users/me", method = "GET")
    User usersMeGet(@Parameter(location = "header", name = "in_app_token") String inAppToken, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Coordinates are strings with lng before lat, the same trap as in the report calls.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users/me/location", method = "POST")
    Empty usersMeLocationPost(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "query", name = "lng") String lng, @Parameter(location = "query", name = "lat") String lat, @Parameter(location = "header", name = "Authorization") String authorization);

    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users/me/mail-check", method = "POST")
    SystemMessage usersMeMailCheckPost(MailCheckRequest body, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * Same path as the GET above, but POST sends a DeviceInfoRequest body and returns the updated
     * User.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users/me", method = "POST")
    User usersMePost(DeviceInfoRequest body, @Parameter(location = "header", name = "Authorization") String authorization);

    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users/me/reports", method = "GET")
    ReportArray usersMeReportsGet(@Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * The id path segment chooses the page; the result type matches the unpaged list call above.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users/me/reports/pagination/{id}", method = "GET")
    ReportArray usersMeReportsPaginationIdGet(@Parameter(location = "path", name = "id") String id, @Parameter(location = "query", name = "in_app_token") String inAppToken, @Parameter(location = "header", name = "Authorization") String authorization);

    /**
     * The UserCreateRequest is the body and the response is Empty, so any result has to be read
     * through other calls.
     */
    @com.amazonaws.mobileconnectors.apigateway.annotation.Operation(path = "/users", method = "POST")
    Empty usersPost(UserCreateRequest body, @Parameter(location = "header", name = "Authorization") String authorization);

}
