// Stand-in for the Kushki Android SDK's KushkiEnvironment, written for this project, with only the
// members the app calls.
package com.kushkipagos.android;

/**
 * Only PRODUCTION exists here; the Kushki SDK's enum also offers TESTING.
 */
public enum KushkiEnvironment {
    PRODUCTION
}
