#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window, after the stand-ins of stubs/: the
# jam server and the Bluetooth GPS receiver. The phone's own positioning device (Location API)
# reads its fix from target/location.fix, which this script writes and which may be edited while
# the phone runs. The stand-ins keep running when the phone ends (the security policy ends it at
# every map), so that it can be started again on the same jam server.
# Usage: bash start.sh [GPS_LAT GPS_LON [PHONE_LAT PHONE_LON]]   (degrees, south and west negative)
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
cp="target/classes:$(cat target/classpath)"
gps_lat=${1:-52.5200} gps_lon=${2:-13.4050}
echo "${3:-$gps_lat},${4:-$gps_lon}" > target/location.fix

java -cp "$cp" jamserver.JamServer &
pids=$!
java -cp "$cp" -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true -Djava.rmi.server.hostname=127.0.0.1 \
    -Dbluecove.emulator.properties=stubs/bluecove.emulator.properties gpsdevice.GpsReceiver "$gps_lat" "$gps_lon" &
pids="$pids $!"
trap 'kill $pids 2>/dev/null' EXIT
sleep 3

while true; do
    status=0
    java -cp "$cp" -Djdk.net.hosts.file=stubs/hosts -Dlocation.fix=target/location.fix -Dbluecove.stack=emulator \
        org.microemu.app.Main --quit --appclassloader system midlet.TrafficJamMidlet || status=$?
    echo "The phone ended with status $status. Enter starts it again; Ctrl-C ends the stand-ins."
    read -r || break
done
