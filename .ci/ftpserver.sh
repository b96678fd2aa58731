#!/bin/bash
# Starts Debian's vsftpd on 127.0.0.1 for the FTP tests (installing it first if need be):
# anonymous login to the root folder $1 (default /tmp/cdew-ftp) with its writable folder pub,
# local logins for the bad-password test. Port 2121 serves passive and active data connections;
# port 2122, with the same root, refuses passive mode, for the active-mode fallback.
# pom.xml hands the tests its address as ftp.test.url (ftp://127.0.0.1:2121/pub/).
set -euo pipefail
root=${1:-/tmp/cdew-ftp}
if [ ! -x /usr/sbin/vsftpd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y vsftpd
fi
mkdir -p "$root/pub" /var/run/vsftpd/empty
chown ftp "$root/pub"
for port in 2121 2122; do
  (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && continue
  pasv=YES; [ $port = 2122 ] && pasv=NO
  cat > "$root.$port.conf" <<EOF
listen=YES
listen_address=127.0.0.1
listen_port=$port
background=YES
anonymous_enable=YES
anon_root=$root
no_anon_password=YES
write_enable=YES
anon_upload_enable=YES
anon_mkdir_write_enable=YES
anon_other_write_enable=YES
anon_umask=022
local_enable=YES
pasv_enable=$pasv
pasv_min_port=30000
pasv_max_port=30010
pasv_address=127.0.0.1
seccomp_sandbox=NO
secure_chroot_dir=/var/run/vsftpd/empty
ftp_username=ftp
EOF
  /usr/sbin/vsftpd "$root.$port.conf"
  for i in $(seq 1 50); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    sleep 0.1
  done
done
