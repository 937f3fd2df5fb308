/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.lanbelor.direct.client.rfc5751;

public class SignatureVerificationFacts {
}
