#!/usr/bin/env python3
"""Writes the resource archives /data, /menu, /sound and /lev to src/main/resources.

The art and sounds are blank placeholders: every image is flat colour (tiles of one sheet differ in
shade), every sound is empty. Archive layout: a count byte, then per entry a 12-byte space-padded name,
an int offset from the start of the file and a short size, then the entries' bytes.
Level layout: as GameEngine.loadLevelFile reads it.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(tile_w, h, colours):
    """One row of tiles, tile n in flat colour colours[n] (0xAARRGGBB)."""
    rows = b""
    for _ in range(h):
        rows += b"\0" + b"".join(struct.pack(">I", ((c << 8) | (c >> 24)) & 0xffffffff) * tile_w for c in colours)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", tile_w * len(colours), h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def shades(n, base):
    """n opaque shades of one colour, brighter with each tile."""
    r, g, b = (base >> 16) & 255, (base >> 8) & 255, base & 255
    return [0xff000000 | min(255, r + 12 * i) << 16 | min(255, g + 12 * i) << 8 | min(255, b + 12 * i) for i in range(n)]


def archive(name, entries):
    head = struct.pack(">b", len(entries))
    offset = 1 + 18 * len(entries)
    body = b""
    for entry, data in entries:
        head += entry.ljust(12).encode() + struct.pack(">ih", offset + len(body), len(data))
        body += data
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(head + body)


SHEETS = [("ground", png(16, 16, [0xff7a4a1e])), ("plat", png(16, 8, [0xff9a9a9a])),
          ("enemy", png(16, 16, shades(2, 0xffc02020))), ("bouncer", png(12, 16, [0xff8020c0])),
          ("coin", png(8, 8, [0xffffd700])), ("bigcoin", png(10, 10, [0xffff8c00])),
          ("heart", png(8, 8, [0xffff3080])), ("hills", png(32, 32, [0xff60a060])),
          ("grass", png(16, 8, [0xff207020]))]


def level(width, start, objects, exit_pos, sheets):
    """objects: (kind, sheet name, x, y, extra field format, extra values)."""
    counts = [sum(1 for o in objects if o[0] == k) for k in (1, 0, 2)]
    counts.append(sum(1 for o in objects if o[0] in (3, 4)))
    counts.append(sum(1 for o in objects if o[0] == 5))
    data = struct.pack(">5b4hb", *counts, 240, width, start[0], start[1], len(sheets) - 1)
    for s in sheets:
        data += s.ljust(8).encode() + struct.pack(">b", 1 if s != "enemy" else 2)
    for kind, sheet, x, y, fmt, values in objects:
        data += struct.pack(">2b2h" + fmt, kind, sheets.index(sheet), x, y, *values)
    return data + struct.pack(">2h", *exit_pos)


# kind 2 platform: rows, columns, speed (px/s), swing (px), 1 when it moves along y
def platform(sheet, x, y, cols, speed=0, swing=0, along_y=0):
    return (2, sheet, x, y, "3bhb", (1, cols, speed, swing, along_y))


NAMES = [s for s, _ in SHEETS]
REGULAR = level(664, (40, 180), [
    (0, "hills", 0, 40, "bbh", (1, 24, 50)),          # background: rows, columns, percent
    (1, "grass", 0, 216, "bbh", (1, 56, -20)),        # foreground
    platform("ground", 0, 200, 8),                    # floor to start on, then a gap
    platform("ground", 176, 200, 16),
    platform("plat", 432, 200, 2, 25, 64),            # moves along x over the next gap
    platform("ground", 528, 200, 8),
    platform("plat", 536, 184, 2, 20, -72, 1),        # moves along y, past the ledge
    platform("ground", 568, 128, 6),
    (3, "enemy", 256, 184, "hbbb", (64, 20, 1, 2)),   # range, speed (px/s), copies, hits
    (4, "bouncer", 0, 184, "hb", (48, 60)),           # height, speed (px/s)
    (5, "coin", 80, 188, "bb", (5, 0)),               # points, lives
    (5, "bigcoin", 580, 186, "bb", (20, 0)),
    (5, "heart", 600, 112, "bb", (0, 1)),
], (630, 104), NAMES)
LAST = level(176, (8, 180), [platform("ground", 0, 200, 11)], (150, 176), ["ground"])

archive("data", [("points.png", png(6, 8, shades(11, 0xffb0b0b0))), ("life.png", png(8, 8, [0xffff3080])),
                 ("man.png", png(12, 20, shades(5, 0xff2040e0))), ("exit.png", png(16, 24, [0xff402000])),
                 ("puff.png", png(16, 16, shades(5, 0xc0c0c0c0))), ("puffmini.png", png(8, 8, shades(5, 0xc0c0c0c0))),
                 ("arrow.png", png(16, 16, shades(2, 0xffffff00))), ("novasa.png", png(120, 60, [0xff303080])),
                 ("title.png", png(176, 220, [0xff204060])), ("help.png", png(176, 220, [0xff406020]))]
        + [(s + ".png", d) for s, d in SHEETS])
archive("menu", [("woodbg.png", png(32, 32, [0xff6b4423])),
                 ("menutext.png", png(80, 7, shades(4, 0xff5070a0) + shades(4, 0xfff0e000) + [0xff505050])),
                 ("logo.png", png(100, 20, [0xffa05000])), ("levelbg.png", png(120, 80, [0xff202020])),
                 ("hiscores.png", png(100, 20, [0xff00a0a0]))])
archive("sound", [(n + ".ott", b"") for n in ("donut", "bigdonut", "life", "death", "jump", "kill", "menu1", "menu2")])
archive("lev", [(str(i), REGULAR) for i in range(1, 14)] + [("14", LAST)])
