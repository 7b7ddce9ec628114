#!/usr/bin/env python3
"""Writes a pack: big-endian u16 count N, N int32 lengths, then the N entries' bytes.

mkpak.py OUT.pak ITEM...     ITEM is one entry:
  path              a file (PNG, MIDI, or text: CRLF becomes LF)
  text:LINE\\nLINE   inline UTF-8 text; the two characters \\n become a line break
  png:WxH[:RRGGBB]  a blank PNG of one colour (AARRGGBB adds alpha), default grey
  midi:             a tiny valid MIDI file (one short note)
mkpak.py --png OUT.png WxH[:RRGGBB]   writes a lone PNG.
"""
import struct
import sys
import zlib


def png(w, h, colour="808080"):
    rgba = len(colour) == 8
    px = bytes.fromhex(colour[2:] + colour[:2] if rgba else colour)
    raw = b"".join(b"\0" + px * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    head = struct.pack(">IIBBBBB", w, h, 8, 6 if rgba else 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def midi():
    track = bytes.fromhex("00 90 3C 40  60 80 3C 40  00 FF 2F 00")
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def png_spec(spec):
    size, _, colour = spec.partition(":")
    w, h = size.lower().split("x")
    return png(int(w), int(h), colour or "808080")


def entry(item):
    if item.startswith("text:"):
        return item[5:].replace("\\n", "\n").encode("utf-8")
    if item.startswith("png:"):
        return png_spec(item[4:])
    if item == "midi:":
        return midi()
    data = open(item, "rb").read()
    if not data.startswith(b"\x89PNG") and not data.startswith(b"MThd"):
        data = data.replace(b"\r\n", b"\n").replace(b"\r", b"")
    return data


def pack(entries):
    return (struct.pack(">H", len(entries)) + b"".join(struct.pack(">i", len(e)) for e in entries)
            + b"".join(entries))


if __name__ == "__main__":
    if len(sys.argv) == 4 and sys.argv[1] == "--png":
        open(sys.argv[2], "wb").write(png_spec(sys.argv[3]))
    elif len(sys.argv) >= 2 and not sys.argv[1].startswith("-"):
        open(sys.argv[1], "wb").write(pack([entry(a) for a in sys.argv[2:]]))
    else:
        sys.exit(__doc__)
