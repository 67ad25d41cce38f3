/*
 * Pairs each numeric error code with the id of an Android string resource that holds its message.
 * findByCode and findByResource scan the constants in declaration order and return the first
 * match, or UNKNOWN when nothing matches. Because of this, the declaration order decides the
 * result whenever two constants share a resource id.
 */
package taxi.gps.client.core.data;

import taxi.gps.client.core.R;

public enum Error {
    /**
     * NO carries -1 instead of a resource id, so findByResource(-1) returns NO.
     */
    NO(0, -1),
    NO_TOKEN(100, R.string.err__no_token),
    PROFILE_NOT_FOUND(101, R.string.err__profile_not_found),
    EMAIL_IS_REQUIRED(102, R.string.err__email_is_required),
    PROMO_IS_REQUIRED(103, R.string.err__promo_is_required),
    PROFILE_IS_REQUIRED(104, R.string.err__profile_is_required),
    UID_IS_REQUIRED(105, R.string.err__uid_is_required),
    ADDRESS_FROM_IS_REQUIRED(106, R.string.err__from_address_is_required),
    ORDER_IS_REQUIRED(107, R.string.err__order_is_required),
    ORDER_IS_NOT_SUBMITTED(108, R.string.err__order_is_not_submitted),
    ORDER_STATUS_IS_REQUIRED(109, R.string.err__order_no_statuses),
    ORDER_NOT_FOUND(110, R.string.err__order_not_found),
    /**
     * TOKEN_NOT_FOUND_1 (111) and TOKEN_NOT_FOUND (132) use the same message resource.
     * findByResource on that resource therefore returns TOKEN_NOT_FOUND_1, because it is declared
     * first.
     */
    TOKEN_NOT_FOUND_1(111, R.string.err__token_not_found),
    STATUS_NOT_FOUND(112, R.string.err__status_not_found),
    POSITION_IS_REQUIRED(113, R.string.err__coordinate_is_required),
    IMAGE_IS_REQUIRED(114, R.string.err__image_is_required),
    IMAGE_EMAIL_EXIST(115, R.string.err__email_exist),
    NEW_EMAIL(116, R.string.err__new_email),
    INVALID_TARRIF(117, R.string.err__tarif_invalid),
    LAST_ORDER_HAS_NOT_BEEN_COMPLETED(118, R.string.err__last_order_has_not_been_completed),
    SMS_COMMUTATOR_INCORRECT_PARAMETRS(119, R.string.err_sms_commutator_incorrect_parameters),
    PHONE_MUST_BE_WRITTEN_INTERNATIONAL_FORMAT(120, R.string.err_phone_must_be_written_international_format),

    CLIENT_CANCELED_ORDER(121, R.string.err_client_canceled_order),

    PROFILE_IS_BLOCKED(122, R.string.err_profile_is_blocked),
    PROFILE_HAS_NO_PERMISSIONS(123, R.string.err_profile_has_no_permissions),

    ORDER_TIME_EXPIRED(124, R.string.err_order_time_expired),

    NAME_IS_REQUIRED(125, R.string.err_name_is_required),

    REQUEST_MUST_HAVE_DRIVER(126,R.string.err_request_must_have_driver),

    DISPATCHAR_HAS_NOT_LICENSE(127,R.string.err_dispatcher_has_not_license),
    /**
     * This constant shares its resource with DISPATCHAR_HAS_NOT_LICENSE, so a lookup by resource
     * finds DISPATCHAR_HAS_NOT_LICENSE (127) and never LICENSE_NOT_FOUND (128).
     */
    LICENSE_NOT_FOUND(128,R.string.err_dispatcher_has_not_license),
    REQUEST_MUST_HAVE_DISPATCHER(129,R.string.err_request_must_have_dispatcher),

    PROFILE_WITH_PHONE_EXIST(130,R.string.err_profile_exist),

    ADMIN_CANNOT_LOGIN(131,R.string.err_admin_cannot_login),
    TOKEN_NOT_FOUND(132, R.string.err__token_not_found),
    NO_DRIVERS_FOUND(133, R.string.err_no_drivers),
    REQUEST_MUST_HAVE_START_DATE(134, R.string.err_request_must_have_start_date),
    REQUEST_MUST_HAVE_END_DATE(135, R.string.err_request_must_have_end_date),
    TOKEN_EXPIRED(136, R.string.err_token_expired),
    NO_ARRIVAL_TIME(137, R.string.err_arrival_time_not_sent),
    TYPE_NOT_VALID(138, R.string.err_type_not_valid),
    REQUESY_MUST_HAVE_SETTINGS(139, R.string.err_request_must_have_settings),
    ILLEGAL_OPERATION(140, R.string.err_illegal_operation),
    REQUEST_MUST_HAVE_LICENSE(141, R.string.err_request_must_have_license),
    REQUEST_MUST_HAVE_MESSAGE(142, R.string.err_request_must_have_message),
    REQUEST_MUST_HAVE_COMPLAING(143, R.string.err_request_must_have_complain),
    COMPLAIN_NOT_FOUND(144, R.string.err_complain_not_found),
    DISPATCHER_WITH_NAME_OR_LICENSE_NOT_EXIST(145, R.string.err_dispatcher_with_name_or_license_not_exist),
    CITY_WITH_NAME_EXIST(146, R.string.err_city_with_name_exist),
    REQUEST_MUST_HAVE_SOCIAL_NETWORK(147, R.string.err_request_must_have_social_network_name),
    SOCIAL_NETWORK_NOT_SUPPORTED(148, R.string.err_social_network_not_supported),
    PROFILE_BLOCKED(149, R.string.err_profile_blocked),
    PROFILE_ONLINE(150,R.string.err_profile_online),
    /**
     * The codes jump from 150 to 162, so a code such as 155 matches no constant and findByCode
     * returns UNKNOWN.
     */
    PinIsNotValid(162,R.string.err_pin_error),


    /**
     * UNKNOWN is the fallback returned by both lookups.
     */
    UNKNOWN(199, R.string.err__unknown),
    SERVER_INTERNAL(666, R.string.err__server_internal),
    NO_INTERNET(999, R.string.err__no_internet),
    SERVER_NOT_RESPOND(998, R.string.err_server_not_respond);
    ;
    /**
     * The code is the server-side number that findByCode matches; the resource id is the number
     * findByResource matches.
     */
    private final int code;
    private final int resMessage;

    private Error(int code, int message) {
        this.code = code;
        this.resMessage = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Runs a linear scan over values(), which is cheap for a list this short. Any code not
     * declared, such as 0 versus 1 or a negative number, returns UNKNOWN.
     */
    public static final Error findByCode(int code) {
        for (Error err : Error.values()) {
            if (code == err.getCode()) {
                return err;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the first constant whose resource id matches. Passing a resource that belongs to no
     * constant gives UNKNOWN.
     */
    public static final Error findByResource(int res) {
        for (Error err : Error.values()) {
            if (res == err.resMessage) {
                return err;
            }
        }
        return UNKNOWN;
    }

    public int getResMessage() {
        return resMessage;
    }
}
