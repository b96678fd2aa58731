#!/usr/bin/env python3
"""SMTP listener on 127.0.0.1 for the error reports of com.torlaria.splash.Flags.

Takes every message, prints it and appends it to a mailbox file (mbox format), which it creates
empty when it starts. It answers every command, HELO too, but requires none.

usage: smtpserver.py [mailbox] [port]   (defaults /tmp/cdew-mail.mbox and 25; port 25 needs root)
Goes to the background once it listens and does nothing if the port is already taken;
SMTP_FOREGROUND=1 keeps it in the foreground.
"""
import os
import socket
import socketserver
import sys
import time

MAILBOX = sys.argv[1] if len(sys.argv) > 1 else "/tmp/cdew-mail.mbox"
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 25


class Session(socketserver.StreamRequestHandler):
    def reply(self, text):
        try:
            self.wfile.write((text + "\r\n").encode("ascii"))
        except OSError:
            pass  # the reporter may have closed its side already

    def handle(self):
        self.reply("220 localhost SMTP listener")
        sender, lines, in_data = "", [], False
        for raw in self.rfile:
            line = raw.decode("latin-1").rstrip("\r\n")
            if in_data:
                if line == ".":
                    self.store(sender, lines)
                    lines, in_data = [], False
                    self.reply("250 OK")
                else:
                    lines.append(line[1:] if line.startswith("..") else line)
                continue
            verb = line[:4].upper()
            if verb == "MAIL":
                sender = line[5:].strip().removeprefix("FROM:").strip() or "-"
            if verb == "DATA":
                in_data = True
                self.reply("354 End data with <CR><LF>.<CR><LF>")
            elif verb == "QUIT":
                self.reply("221 Bye")
                return
            else:
                self.reply("250 OK")

    def store(self, sender, lines):
        text = "From %s %s\n%s\n\n" % (sender.strip("<>") or "-", time.asctime(), "\n".join(lines))
        with open(MAILBOX, "a") as box:
            box.write(text)
        sys.stdout.write(text)
        sys.stdout.flush()


def listening():
    with socket.socket() as s:
        return s.connect_ex(("127.0.0.1", PORT)) == 0


if __name__ == "__main__":
    open(MAILBOX, "a").close()  # the mail test looks for the mailbox before anything has mailed
    if listening():
        sys.exit(0)
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    server = socketserver.ThreadingTCPServer(("127.0.0.1", PORT), Session)
    if os.environ.get("SMTP_FOREGROUND") != "1":
        if os.fork() > 0:
            os._exit(0)
        os.setsid()
    server.serve_forever()
