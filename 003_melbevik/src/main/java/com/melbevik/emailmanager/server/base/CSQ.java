/*
 * Describes one CSQ's configuration: id, response and auto-response addresses, template text,
 * review type, idle-send flag and the set of addresses it receives mail on. Instances come only
 * from Builder, obtained through builder(id), because the constructor is private. Addresses are
 * lower-cased on the way in, and hasAddress and inQueue lower-case their argument, so matching
 * ignores case. A CSQ whose review type is exactly "review" keeps no addresses.
 */
package com.melbevik.emailmanager.server.base;

import com.melbevik.emailmanager.SplkLoggerEEM;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class CSQ {

    private static final SplkLoggerEEM log = new SplkLoggerEEM(CSQ.class);
    private static final String REVIEW_REVIEW_TYPE = "review";

    public static class Builder {

        private String id;
        private String responseAddress;
        private String autoResponseAddress;
        private String autoResponseTemplateText;
        private String reviewType;
        private boolean autoSendIdleEmails;
        private Set<String> addresses = new TreeSet<>();

        private Builder() {}

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder responseAddress(String responseAddress) {
            this.responseAddress = responseAddress;
            return this;
        }

        public Builder autoResponseAddress(String autoResponseAddress) {
            this.autoResponseAddress = autoResponseAddress;
            return this;
        }

        public Builder autoResponseTemplateText(String autoResponseTemplateText) {
            this.autoResponseTemplateText = autoResponseTemplateText;
            return this;
        }

        public Builder reviewType(String reviewType) {
            this.reviewType = reviewType;
            return this;
        }

        public Builder autoSendIdleEmails(boolean autoSendIdleEmails) {
            this.autoSendIdleEmails = autoSendIdleEmails;
            return this;
        }

        /**
         * Each address is lower-cased before being stored; a null element would throw
         * NullPointerException from toLowerCase.
         */
        public Builder addresses(String... addresses) {
            for (String address : addresses) {
                this.addresses.add(address.toLowerCase());
            }
            return this;
        }

        public Builder addresses(Collection<String> addresses) {
            for (String address: addresses) {
                this.addresses.add(address.toLowerCase());
            }
            return this;
        }

        /**
         * Fields left unset stay null or false, but reviewType must be set before building, since
         * the constructor calls equals on it.
         */
        public CSQ build() {
            return new CSQ(this);
        }
    }

    private String        id;
    private String        responseAddress;
    private String        autoResponseAddress;
    private String        autoResponseTemplateText;
    private String        reviewType;
    private boolean       autoSendIdleEmails;
    private Set<String>   addresses;

    private CSQ(Builder builder) {
        this.id = builder.id;
        this.responseAddress = builder.responseAddress;
        this.autoResponseAddress = builder.autoResponseAddress;
        this.autoResponseTemplateText = builder.autoResponseTemplateText;
        this.reviewType = builder.reviewType;
        this.autoSendIdleEmails = builder.autoSendIdleEmails;
        this.addresses = builder.addresses;

        // The comparison is case-sensitive: a review type of "review" with two configured
        // addresses ends up with none, while "Review" keeps both and isReviewCSQ returns false for
        // it.
        if (reviewType.equals(REVIEW_REVIEW_TYPE) && addresses.size() > 0) {
            log.debug("Cannot set addresses on review CSQ id <%s>. Clearing any configured addresses for this CSQ object.", id);
            addresses.clear();
        }
    }

    public static Builder builder(String id) {
        return new Builder().id(id);
    }

    public String getId() {
        return id;
    }

    public String getResponseAddress() {
        return responseAddress;
    }

    public String getAutoResponseAddress() {
        return autoResponseAddress;
    }

    public String getAutoResponseTemplateText() {
        return autoResponseTemplateText;
    }

    public String getReviewType() {
        return reviewType;
    }

    public boolean getAutoSendIdleEmails() {
        return autoSendIdleEmails;
    }

    public Set<String> getAddresses() {
        return addresses;
    }

    public boolean hasAddress(String address) {
        return addresses.contains(address.toLowerCase());
    }

    public boolean isReviewCSQ() {
        return reviewType.equals(REVIEW_REVIEW_TYPE);
    }

    /**
     * Does the same lookup as hasAddress.
     */
    public boolean inQueue(String address) {
        return addresses.contains(address.toLowerCase());
    }

    public String toString() {
        return new StringBuilder("csq{").append("id=").append(id).append("}").toString();
    }
}
