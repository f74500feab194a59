/*
 * Defines the reasons an ad asset can be rejected, an error record that pairs a reason with the
 * media file it came from and an optional detail, and a result that holds an asset with its
 * errors.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public interface AssetValidation {
    
    /**
     * Reasons to reject an asset.
     */
    public enum ValidationReason {
        BLOCKED("blocked by tag config"),
        BITRATE("bitrate too high"),
        URI_SYNTAX("invalid asset url"),
        INVALID_SIZE("width and height must be greater than 0"),
        NOT_SUPPORTED("unsupported media type"),
        VPAID_NOT_ALLOWED("VPAID is not enabled"),
        VPAID_INVALID("unsupported VPAID Framework");
        /**
         * Returned by both toString and ValidationError.getMessage, so the message text is what
         * readers see.
         */
        public final String message;

        ValidationReason(String message) {
            this.message = message;
        }

        @Override
        public final String toString() {
            return message;
        }
    }

    final class ValidationResult {

        public final List<ValidationError> errors;
        public final AdAsset asset;

        /**
         * Stores the list it is given as it is, so later changes the caller makes to that list
         * show through errors.
         */
        public ValidationResult(AdAsset asset, ArrayList<ValidationError> errors) {
            this.asset = asset;
            this.errors = errors;
        }
    }

    final class ValidationError {
        public final ValidationReason reason;
        public final VastMediaFile    source;
        public final String           detail;

        public ValidationError(ValidationReason reason, VastMediaFile source, String detail) {
            this.reason = reason;
            this.source = source;
            this.detail = detail;
        }

        public ValidationError() {
            throw null;
        }

        public String getMessage() {
            return reason.message;
        }

        public ValidationReason getReason() {
            return reason;
        }

        /**
         * Compares reasons by identity and details null-safely, but calls equals on source, so
         * source must not be null here.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ValidationError that = (ValidationError) o;
            if (reason != that.reason) return false;
            if (!source.equals(that.source)) return false;
            return Objects.equals(detail, that.detail);
        }

        /**
         * Follows equals with the usual 31 multiplier; a null detail adds 0, and source must not
         * be null.
         */
        @Override
        public int hashCode() {
            int result = reason.hashCode();
            result = 31 * result + source.hashCode();
            result = 31 * result + (detail != null ? detail.hashCode() : 0);
            return result;
        }

        /**
         * Appends the detail in parentheses only when there is one. For example, BITRATE with
         * detail "8000 kbps" gives "bitrate too high (8000 kbps)", and with no detail gives
         * "bitrate too high".
         */
        @Override
        public String toString() {
            if (detail == null) {
                return reason.message;
            } else {
                return String.format("%s (%s)", reason.message, detail);
            }
        }
    }

    
}
