package com.lanbelor.direct.client.suites;

import com.lanbelor.direct.client.TestDNSLookup;
import com.lanbelor.direct.client.TestDirectXDRSecurity;
import com.lanbelor.direct.client.TestMDNMessages;
import com.lanbelor.direct.client.TestMassPD;
import com.lanbelor.direct.client.TestOpenSSLIntegration;
import com.lanbelor.direct.client.TestPublicX509Lookup;
import com.lanbelor.direct.client.TestTestingGuidesOfficial;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the HISP test cases together
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({TestOpenSSLIntegration.class, TestDirectXDRSecurity.class, TestDNSLookup.class, 
	TestMassPD.class, TestMDNMessages.class, TestPublicX509Lookup.class, TestTestingGuidesOfficial.class})
public class HISPSuite {

}
