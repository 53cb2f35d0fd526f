/* Stand-in for Google Play services (Plus) of the Google+ sign-in: not served here. */
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the account a connected client signed in: its e-mail, and a person whose name comes from
 * the e-mail's local part ("jane.doe@x" gives Jane / Doe).
 */
public final class Plus {
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Accounts {
        private Accounts() {
        }

        /**
         * The signed-in e-mail, null while the client is not connected.
         */
        public String getAccountName(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : account.name;
        }
    }

    public static final class People {
        private People() {
        }

        /**
         * The signed-in person, null while the client is not connected.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            Account account = client.getAccount();
            if (account == null) {
                return null;
            }
            String localPart = account.name;
            int at = localPart.indexOf('@');
            if (at >= 0) {
                localPart = localPart.substring(0, at);
            }
            List<String> words = new ArrayList<>();
            for (String part : localPart.split("[._\\-+]+")) {
                if (part.length() > 0) {
                    words.add(part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1));
                }
            }
            String givenName = words.isEmpty() ? "" : words.get(0);
            StringBuilder familyName = new StringBuilder();
            for (int i = 1; i < words.size(); i++) {
                if (familyName.length() > 0) {
                    familyName.append(' ');
                }
                familyName.append(words.get(i));
            }
            return new Person(givenName, familyName.toString());
        }
    }
}
