#!/usr/bin/env bash
# Stand-in printer for tests and manual checks.
# No printer is attached to these machines; this installs CUPS with the cups-pdf
# virtual printer, which writes each print job as a PDF.
# It adds a CUPS queue named "PDF" (also the CUPS default). cups-pdf keeps its
# default output folder (Out ${HOME}/PDF in /etc/cups/cups-pdf.conf): the PDFs
# land in ~/PDF of the user who prints, e.g. /root/PDF for root.
# Idempotent: safe to run again. Usage: bash stubs/cups-pdf.sh   (as root)
set -euo pipefail

pkgs=(cups cups-bsd printer-driver-cups-pdf poppler-utils)
missing=()
for p in "${pkgs[@]}"; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'install ok installed' || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

# No systemd here: start the scheduler directly (it puts itself in the background).
# (lpstat -r exits 0 either way, so read what it says.)
running() { lpstat -r 2>/dev/null | grep -q 'scheduler is running'; }
if ! running; then
  /usr/sbin/cupsd
  for _ in $(seq 30); do running && break; sleep 0.5; done
  running || { echo "cupsd did not start" >&2; exit 1; }
fi

if ! lpstat -p PDF >/dev/null 2>&1; then
  lpadmin -p PDF -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd -E
  cupsenable PDF
  cupsaccept PDF
  lpoptions -d PDF >/dev/null
fi

echo "PDF queue ready; cups-pdf writes each job to $(getent passwd "$(id -un)" | cut -d: -f6)/PDF (~/PDF of the printing user)"
