#!/bin/sh
# Makes the two stores remotehisp.properties names, in keystores/ under the working directory
# (run it from the repository root), all JKS with the password changeit:
#   hisp_keystore.jks   our domain's key, alias direct.example.org (direct.client.keystore.alias),
#                       certified by a test CA;
#   hisp_truststore.jks the CA (the trust anchor) and the certificates looked up for addresses,
#                       here our domain's, alias direct.example.org.
# Keys and certificates of single addresses go under the address with '.' for '@'
# (bob.direct.example.org); every key entry must open with direct.keystore.default.password.
set -e
P=changeit
D=keystores
mkdir -p $D
rm -f $D/ca.jks $D/hisp_keystore.jks $D/hisp_truststore.jks
kt() { keytool -noprompt -storetype JKS -storepass $P "$@"; }
kt -genkeypair -keystore $D/ca.jks -keypass $P -alias ca -keyalg RSA -keysize 2048 -validity 3650 \
	-dname "CN=Example Direct CA" -ext bc:c
kt -exportcert -keystore $D/ca.jks -alias ca -rfc -file $D/ca.pem
kt -importcert -keystore $D/hisp_keystore.jks -alias ca -file $D/ca.pem
kt -genkeypair -keystore $D/hisp_keystore.jks -keypass $P -alias direct.example.org -keyalg RSA -keysize 2048 \
	-dname "CN=direct.example.org, EMAILADDRESS=postmaster@direct.example.org"
kt -certreq -keystore $D/hisp_keystore.jks -alias direct.example.org -file $D/direct.csr
kt -gencert -keystore $D/ca.jks -alias ca -infile $D/direct.csr -outfile $D/direct.pem -rfc -validity 365
kt -importcert -keystore $D/hisp_keystore.jks -alias direct.example.org -file $D/direct.pem
kt -importcert -keystore $D/hisp_truststore.jks -alias ca -file $D/ca.pem
kt -importcert -keystore $D/hisp_truststore.jks -alias direct.example.org -file $D/direct.pem
