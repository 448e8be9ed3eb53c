#!/usr/bin/env bash
# Makes the TLS stores for the stand-in fiscal-drive service and POS-SIM, in the folder given
# (default: the current one). POS-SIM: truststore.jks (password 12345678) trusts the service,
# keystore.pfx (password test) holds its client key. The service: stub-server.p12 holds its key
# for localhost, stub-trust.p12 trusts POS-SIM's client key (both password changeit).
set -euo pipefail
out="${1:-.}"
mkdir -p "$out"
cd "$out"
rm -f truststore.jks keystore.pfx stub-server.p12 stub-trust.p12 stub-server.cer pos-sim.cer pos-sim.p12
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stub-server.p12 -storepass changeit
keytool -genkeypair -noprompt -alias pos-sim -keyalg RSA -keysize 2048 -validity 3650 -dname CN=pos-sim \
    -storetype PKCS12 -keystore pos-sim.p12 -storepass changeit
# keytool takes no password under 6 characters: openssl writes keystore.pfx with POS-SIM's default one
openssl pkcs12 -in pos-sim.p12 -passin pass:changeit -nodes | openssl pkcs12 -export -passout pass:test -out keystore.pfx
keytool -exportcert -alias server -keystore stub-server.p12 -storepass changeit -file stub-server.cer
keytool -exportcert -alias pos-sim -keystore pos-sim.p12 -storepass changeit -file pos-sim.cer
keytool -importcert -noprompt -alias server -file stub-server.cer -storetype JKS -keystore truststore.jks -storepass 12345678
keytool -importcert -noprompt -alias pos-sim -file pos-sim.cer -storetype PKCS12 -keystore stub-trust.p12 -storepass changeit
rm -f stub-server.cer pos-sim.cer pos-sim.p12
