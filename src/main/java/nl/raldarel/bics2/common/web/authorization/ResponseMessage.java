package nl.raldarel.bics2.common.web.authorization;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer of the key registration page: success, or the reason of the refusal in Dutch and English.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class ResponseMessage {

    private boolean success;
    private String errorNl;
    private String errorEn;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorNl() {
        return errorNl;
    }

    public String getErrorEn() {
        return errorEn;
    }

    public void setErrorEn(String errorEn) {
        this.errorEn = errorEn;
    }
}
