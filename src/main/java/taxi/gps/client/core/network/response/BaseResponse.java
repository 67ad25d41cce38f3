/*
 * Common base for server responses: a string code and description read from JSON, plus a locally
 * derived Error. Callers check the outcome through noError.
 */
package taxi.gps.client.core.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import taxi.gps.client.core.data.Error;

public abstract class BaseResponse {

    public BaseResponse() {
        super();
    }

    @SerializedName("Code")
    private String code;
    @SerializedName("Description")
    private String description;
    /**
     * Not one of the server keys Code and Description; setCode fills it from the numeric code.
     */
    @Expose
    private Error error;

    public void setCode(String code) {
        this.code = code;
        // A null or non-numeric code such as "abc" makes parseInt throw; the exception is
        // swallowed, so error keeps its previous value.
        try {
            this.setError(Error.findByCode(Integer.parseInt(code)));
        } catch (Exception e) {

        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Возвращает ошибку из структуры ошибок, а не из полей ошибок сервера
     * 
     * @return
     */
    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * Ошибок не возникало в запросе
     * 
     * @return
     */
    public final boolean noError() {
        // Both must hold: no mapped Error and a null or empty code. Gson writes fields directly
        // without calling setCode, so after plain parsing error stays null and the code check
        // alone decides.
        return this.getError() == null && TextUtils.isEmpty(code);
    }
}
