// A stand-in for com.google.android.libraries.places.compat.AutocompleteFilter (Places SDK
// compatibility library), which no registry serves. Written from the app's calls
// (new AutocompleteFilter.Builder().setCountry("LB").build()) and the public docs.
package com.google.android.libraries.places.compat;

import java.util.Locale;

/** Restrictions on a place search; this stand-in knows only the country restriction. */
public final class AutocompleteFilter {
    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    /** The ISO 3166-1 alpha-2 country code results are restricted to (upper case), or null for none. */
    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "AutocompleteFilter{country=" + country + "}";
    }

    public static final class Builder {
        private String country;

        public Builder() {
        }

        /** Restricts results to one country, given as an ISO 3166-1 alpha-2 code; null or "" clears it. */
        public Builder setCountry(String country) {
            this.country = (country == null || country.trim().isEmpty())
                    ? null : country.trim().toUpperCase(Locale.ROOT);
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
