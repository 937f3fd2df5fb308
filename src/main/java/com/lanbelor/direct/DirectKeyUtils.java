package com.lanbelor.direct;

import com.lanbelor.direct.exceptions.DirectCommunicationException;
import com.tmed.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

public class DirectKeyUtils {
	private ArchiveLogMessage l;
	
	public DirectKeyUtils(final ArchiveLogMessage log){
		l = log;
	}
	
	public PrivateKey searchKey(final Address[] recipients,
							final LocalTrustContainer ltc) throws DirectCommunicationException{
		// the alias is composed by the address and the symbol '.'
		// instead of '@'
		String alias = ((InternetAddress)recipients[0]).getAddress().replace("@", ".");
		l.addFinest("DirectUtils, in searchKey(): Trying to obtain a key " +
				"for: " + alias);
		PrivateKey myKey = ltc.getPrivateKeyForAlias(alias);
		if (myKey == null) {
			l.addFinest("DirectUtils: in searchKey(): the key is null, searching for the domain");
			// then the recipient alias is not found among the human keys.
			// We build a new alias by removing the first label
			// and use that to look up the key.
			final String[] t = alias.split("\\.");
			l.addFinest("DirectUtils: in searchKey(): the key is null, building the new alias");

			String newString = "";
			// This drops the first dot-separated label. "a.b.example.org" gives "b.example.org". A
			// name with a single label gives "".
			for(int i=1; i<t.length; i++){
				if(i==t.length - 1)
					newString += t[i];
				else
					newString += t[i] + '.';
			}
			l.addFinest("DirectUtils: in searchKey(): the key is null, searching for: " + newString);
			myKey = ltc.getPrivateKeyForAlias(newString);

			if (myKey == null) {
				throw new DirectCommunicationException(
						"No key found for alias " + newString);
			}
		}

		return myKey;	
	}
}
