package com.lanbelor.direct.server.mdn;

/**
 * 
 * The error MDN is only the default one
 *
 */
public class ErrorMDN extends MDNMessage {
}
