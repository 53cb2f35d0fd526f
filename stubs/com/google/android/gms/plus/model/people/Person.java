/* Stand-in for Google Play services (Person) of the Google+ sign-in: not served here. */
package com.google.android.gms.plus.model.people;

/**
 * The signed-in person's name.
 */
public class Person {
    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }

    private final Name mName;

    public Person(String givenName, String familyName) {
        mName = new Name(givenName, familyName);
    }

    public Name getName() {
        return mName;
    }
}
