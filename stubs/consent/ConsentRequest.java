// Stand-in for the consent service, which is not served here: a request that only keeps its flag.
package consent;

public final class ConsentRequest {
    private final boolean underAgeOfConsent;

    private ConsentRequest(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static final class Builder {
        private boolean underAgeOfConsent;

        public Builder setUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest(underAgeOfConsent);
        }
    }
}
