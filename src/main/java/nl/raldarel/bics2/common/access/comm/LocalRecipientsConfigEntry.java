/*
 * Describes one extra recipient of a message type: the email address, a text describing when it
 * gets a copy, and the conditions checked against the voyage.
 */
package nl.raldarel.bics2.common.access.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * An additional recipient with the conditions under which it gets a copy.
 */
public final class LocalRecipientsConfigEntry {

    private String emailAddress;
    private String conditionDescription;
    /**
     * Starts as an empty mutable list, and getConditions hands out this same list, so adding to it
     * changes the entry; setConditions keeps the caller's list as is.
     */
    private List<LocalRecipientCondition> conditions = new ArrayList<>();

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getConditionDescription() {
        return conditionDescription;
    }

    public void setConditionDescription(String conditionDescription) {
        this.conditionDescription = conditionDescription;
    }

    public List<LocalRecipientCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<LocalRecipientCondition> conditions) {
        this.conditions = conditions;
    }
}
