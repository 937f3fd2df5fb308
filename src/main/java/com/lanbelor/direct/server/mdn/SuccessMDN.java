package com.lanbelor.direct.server.mdn;

/**
 * 
 * This is the content of a Success MDN returned by the HISP
 * 
 */

public class SuccessMDN extends MDNMessage
{


}
