#!/usr/bin/env python3
"""Writes the sprite files that Sprite.load reads into src/main/resources:

  f6              the bitmap font: one glyph module for each character of GameState.FONT_CHARS,
                  in that order, and three palettes (0 white, 1 yellow, 2 green)
  fm              pitch card, match view, position markers and arrows (placeholders)
  fk              message-box title plate, button plate and title-bar ends (placeholders)
  splash.bsprite  the full-screen title picture and the main-menu backdrop (placeholders)

The file format is described at the top of src/main/java/Sprite.java.
Run from anywhere: python3 resgen/sprites.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

CLEAR = (0, 0, 0, 0)


def rgb(c):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, 255)


# ---------------------------------------------------------------- PNG and sprite files

def png(pixels):
    """pixels: rows of (r, g, b, a) tuples -> bytes of an 8-bit RGBA PNG."""
    h = len(pixels)
    w = len(pixels[0])
    raw = bytearray()
    for row in pixels:
        raw.append(0)
        for p in row:
            raw.extend(p)

    def chunk(kind, body):
        return (struct.pack(">I", len(body)) + kind + body
                + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + chunk(b"IEND", b""))


def sprite(palettes, frames=None, data=b""):
    """palettes: one list of module pictures per palette, all of the same sizes.
    frames: None (frame i is module i) or a list of [(module, dx, dy), ...]."""
    modules = palettes[0]
    width = max(len(m[0]) for m in modules)
    out = bytearray(struct.pack(">BB", len(palettes), len(modules)))
    top = 0
    for m in modules:
        out += struct.pack(">HBB", top, len(m[0]), len(m))
        top += len(m)
    if frames is None:
        out.append(0)
    else:
        out.append(len(frames))
        for parts in frames:
            out.append(len(parts))
            for module, dx, dy in parts:
                out += struct.pack(">Bbb", module, dx, dy)
    out.append(len(data))
    out += data
    for pal in palettes:
        sheet = []
        for m in pal:
            for row in m:
                sheet.append(list(row) + [CLEAR] * (width - len(row)))
        body = png(sheet)
        out += struct.pack(">I", len(body)) + body
    return bytes(out)


def box(w, h, fill, border=None, clear=False):
    """A w x h rectangle in fill, with a one-pixel border if given."""
    pic = [[CLEAR if clear else fill] * w for _ in range(h)]
    if border is not None:
        for x in range(w):
            pic[0][x] = pic[h - 1][x] = border
        for y in range(h):
            pic[y][0] = pic[y][w - 1] = border
    return pic


def plot(pic, x, y, c):
    if 0 <= y < len(pic) and 0 <= x < len(pic[0]):
        pic[y][x] = c


def rect(pic, x, y, w, h, c):
    """Outline of a rectangle."""
    for i in range(w):
        plot(pic, x + i, y, c)
        plot(pic, x + i, y + h - 1, c)
    for j in range(h):
        plot(pic, x, y + j, c)
        plot(pic, x + w - 1, y + j, c)


def fill(pic, x, y, w, h, c):
    for j in range(h):
        for i in range(w):
            plot(pic, x + i, y + j, c)


def circle(pic, cx, cy, r, c):
    for i in range(360):
        a = math.radians(i)
        plot(pic, int(round(cx + r * math.cos(a))), int(round(cy + r * math.sin(a))), c)


# ---------------------------------------------------------------- the font

# Glyph bodies, 7 rows each ('#' = ink); every glyph gets a one-pixel dark outline around it, so
# the module is two pixels wider and taller than its body (cap height 9). The code draws glyphs
# with a spacing of -1, so the outlines of neighbours overlap and the bodies stay 1 px apart.
GLYPHS = {
    "A": [".###.", "#...#", "#...#", "#####", "#...#", "#...#", "#...#"],
    "B": ["####.", "#...#", "#...#", "####.", "#...#", "#...#", "####."],
    "C": [".###.", "#...#", "#....", "#....", "#....", "#...#", ".###."],
    "D": ["####.", "#...#", "#...#", "#...#", "#...#", "#...#", "####."],
    "E": ["#####", "#....", "#....", "####.", "#....", "#....", "#####"],
    "F": ["#####", "#....", "#....", "####.", "#....", "#....", "#...."],
    "G": [".###.", "#...#", "#....", "#.###", "#...#", "#...#", ".####"],
    "H": ["#...#", "#...#", "#...#", "#####", "#...#", "#...#", "#...#"],
    "I": ["###", ".#.", ".#.", ".#.", ".#.", ".#.", "###"],
    "J": ["....#", "....#", "....#", "....#", "....#", "#...#", ".###."],
    "K": ["#...#", "#..#.", "#.#..", "##...", "#.#..", "#..#.", "#...#"],
    "L": ["#....", "#....", "#....", "#....", "#....", "#....", "#####"],
    "M": ["#...#", "##.##", "#.#.#", "#.#.#", "#...#", "#...#", "#...#"],
    "N": ["#...#", "#...#", "##..#", "#.#.#", "#..##", "#...#", "#...#"],
    "O": [".###.", "#...#", "#...#", "#...#", "#...#", "#...#", ".###."],
    "P": ["####.", "#...#", "#...#", "####.", "#....", "#....", "#...."],
    "Q": [".###.", "#...#", "#...#", "#...#", "#.#.#", "#..#.", ".##.#"],
    "R": ["####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#"],
    "S": [".####", "#....", "#....", ".###.", "....#", "....#", "####."],
    "T": ["#####", "..#..", "..#..", "..#..", "..#..", "..#..", "..#.."],
    "U": ["#...#", "#...#", "#...#", "#...#", "#...#", "#...#", ".###."],
    "V": ["#...#", "#...#", "#...#", "#...#", "#...#", ".#.#.", "..#.."],
    "W": ["#...#", "#...#", "#...#", "#.#.#", "#.#.#", "#.#.#", ".#.#."],
    "X": ["#...#", "#...#", ".#.#.", "..#..", ".#.#.", "#...#", "#...#"],
    "Y": ["#...#", "#...#", ".#.#.", "..#..", "..#..", "..#..", "..#.."],
    "Z": ["#####", "....#", "...#.", "..#..", ".#...", "#....", "#####"],
    "0": [".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###."],
    "1": ["..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###."],
    "2": [".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####"],
    "3": ["#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###."],
    "4": ["...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#."],
    "5": ["#####", "#....", "####.", "....#", "....#", "#...#", ".###."],
    "6": ["..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###."],
    "7": ["#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#..."],
    "8": [".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###."],
    "9": [".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##.."],
    ",": ["..", "..", "..", "..", ".#", ".#", "#."],
    ".": [".", ".", ".", ".", ".", ".", "#"],
    ";": ["..", "..", ".#", "..", ".#", ".#", "#."],
    ":": [".", ".", "#", ".", ".", "#", "."],
    "!": ["#", "#", "#", "#", "#", ".", "#"],
    "?": [".###.", "#...#", "....#", "...#.", "..#..", ".....", "..#.."],
    "+": [".....", "..#..", "..#..", "#####", "..#..", "..#..", "....."],
    "-": ["...", "...", "...", "###", "...", "...", "..."],
    "/": ["....#", "....#", "...#.", "..#..", ".#...", "#....", "#...."],
    ">": ["#...", ".#..", "..#.", "...#", "..#.", ".#..", "#..."],
    "\"": ["#.#", "#.#", "...", "...", "...", "...", "..."],
    "'": ["#", "#", ".", ".", ".", ".", "."],
    "%": ["##..#", "##..#", "...#.", "..#..", ".#...", "#..##", "#..##"],
    "#": [".#.#.", ".#.#.", "#####", ".#.#.", "#####", ".#.#.", ".#.#."],
    "*": [".....", "#.#.#", ".###.", "#####", ".###.", "#.#.#", "....."],
    "=": [".....", ".....", "#####", ".....", "#####", ".....", "....."],
    "\u00df": [".###.", "#...#", "#..#.", "#.#..", "#..#.", "#...#", "#.##."],
    "\u00a1": ["#", ".", "#", "#", "#", "#", "#"],
    "\u00bf": ["..#..", ".....", "..#..", ".#...", "#....", "#...#", ".###."],
    "\u00a9": [".#####.", "#.....#", "#.###.#", "#.#...#", "#.###.#", "#.....#", ".#####."],
    "@": [".###.", "#...#", "#.###", "#.#.#", "#.###", "#....", ".###."],
    "&": [".##..", "#..#.", "#.#..", ".#...", "#.#.#", "#..#.", ".##.#"],
    "_": [".....", ".....", ".....", ".....", ".....", ".....", "#####"],
    "(": [".#", "#.", "#.", "#.", "#.", "#.", ".#"],
    ")": ["#.", ".#", ".#", ".#", ".#", ".#", "#."],
    "\u20ac": ["..###", ".#...", "####.", ".#...", "####.", ".#...", "..###"],
    "\u00a3": ["..##.", ".#..#", ".#...", "###..", ".#...", ".#...", "#####"],
    "$": ["..#..", ".####", "#.#..", ".###.", "..#.#", "####.", "..#.."],
    "\u00b0": [".#.", "#.#", ".#.", "...", "...", "...", "..."],
    "\u00aa": ["###", "#.#", "###", "...", "###", "...", "..."],
}

# Accented capitals: a 2-row accent over a 5-row letter.
SMALL = {
    "A": [".###.", "#...#", "#####", "#...#", "#...#"],
    "E": ["#####", "#....", "####.", "#....", "#####"],
    "I": ["###", ".#.", ".#.", ".#.", "###"],
    "O": [".###.", "#...#", "#...#", "#...#", ".###."],
    "U": ["#...#", "#...#", "#...#", "#...#", ".###."],
    "N": ["#...#", "##..#", "#.#.#", "#..##", "#...#"],
}
ACCENTS = {  # (rows for a 5-wide letter, rows for the 3-wide I)
    "uml": ([".#.#.", "....."], ["#.#", "..."]),
    "acute": (["...#.", "..#.."], ["..#", ".#."]),
    "grave": ([".#...", "..#.."], ["#..", ".#."]),
    "tilde": ([".#..#", "#.##."], ["###", "..."]),
    "circ": (["..#..", ".#.#."], [".#.", "#.#"]),
    "dot": (["..#..", "....."], [".#.", "..."]),
}
ACCENTED = {
    "\u00c4": ("A", "uml"), "\u00d6": ("O", "uml"), "\u00dc": ("U", "uml"),
    "\u00c1": ("A", "acute"), "\u00c0": ("A", "grave"), "\u00c3": ("A", "tilde"),
    "\u00c8": ("E", "grave"), "\u00c9": ("E", "acute"), "\u00ca": ("E", "circ"),
    "\u00ce": ("I", "circ"), "\u00cf": ("I", "uml"), "\u00cd": ("I", "acute"),
    "\u00d3": ("O", "acute"), "\u00d4": ("O", "circ"), "\u00d5": ("O", "tilde"),
    "\u00da": ("U", "acute"), "\u00d9": ("U", "grave"), "\u00d1": ("N", "tilde"),
    "\u00d2": ("O", "grave"), "\u00c2": ("A", "circ"), "\u00cc": ("I", "grave"),
    "\u0130": ("I", "dot"),
}
for ch, (letter, accent) in ACCENTED.items():
    GLYPHS[ch] = ACCENTS[accent][1 if letter == "I" else 0] + SMALL[letter]
GLYPHS["\u00c7"] = [".###.", "#...#", "#....", "#...#", ".###.", "..#..", ".##.."]

# GameState.FONT_CHARS, in its order: glyph i is module i.
FONT_CHARS = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*="
              "\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf"
              "\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()"
              "\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa")

# Palettes that drawTitledText selects with its colour argument: 0 plain, 1 highlight, 2 best.
FONT_COLOURS = [0xffffff, 0xffd800, 0x70ff70]
OUTLINE = rgb(0x000000)
CAP_HEIGHT = 9  # data[0]: GameState.loadSprite makes the line 12 px with a descent of 3


def glyph(rows, colour):
    w = len(rows[0]) + 2
    h = len(rows) + 2
    ink = set((x + 1, y + 1) for y, row in enumerate(rows) for x, c in enumerate(row) if c == "#")
    pic = [[CLEAR] * w for _ in range(h)]
    for (x, y) in ink:
        for dy in (-1, 0, 1):
            for dx in (-1, 0, 1):
                pic[y + dy][x + dx] = OUTLINE
    for (x, y) in ink:
        pic[y][x] = colour
    return pic


def font():
    assert len(FONT_CHARS) == 89
    for ch in FONT_CHARS:
        rows = GLYPHS[ch]
        assert len(rows) == 7 and all(len(r) == len(rows[0]) for r in rows), ch
    palettes = [[glyph(GLYPHS[ch], rgb(c)) for ch in FONT_CHARS] for c in FONT_COLOURS]
    return sprite(palettes, None, bytes([CAP_HEIGHT]))


# ---------------------------------------------------------------- placeholders

GRASS = rgb(0x2f8a2f)
LINE = rgb(0xe8f0e8)
WHITE = rgb(0xffffff)
BLACK = rgb(0x000000)


def pitch(w, h):
    """A plain pitch seen from above, goals at top and bottom."""
    pic = box(w, h, GRASS, LINE)
    for x in range(w):
        plot(pic, x, h // 2, LINE)
    circle(pic, w // 2, h // 2, min(w, h) // 6, LINE)
    bw = w // 2
    bh = h // 6
    rect(pic, (w - bw) // 2, 0, bw, bh, LINE)
    rect(pic, (w - bw) // 2, h - bh, bw, bh, LINE)
    return pic


def arrow(direction):
    """Filled triangle: 4x7 for left and right, 7x4 for up and down."""
    pic = [[CLEAR] * 4 for _ in range(7)]
    for col in range(4):  # points left: column c is 2c+1 pixels tall
        for row in range(3 - col, 4 + col):
            pic[row][col] = WHITE
    if direction == "right":
        pic = [row[::-1] for row in pic]
    elif direction in ("up", "down"):
        pic = [list(r) for r in zip(*pic)]  # transpose: left -> up
        if direction == "down":
            pic = pic[::-1]
    return pic


def fm():
    """fontSprite (id 52). 7-argument draws (modules): 0 the pitch card at (104, 55) of the
    formation screen, 1-4 the match view at (6, 45), one per animation step. 5-argument draws
    (frames): 1-4 the arrows left, right, up, down; 5-8 the formation markers GK, DEF, MID, FWD,
    centred on the point given; frame 0 is the card."""
    modules = [pitch(48, 64)]
    ball = [(82, 50), (60, 36), (104, 62), (82, 30)]
    for bx, by in ball:
        view = pitch(164, 100)
        fill(view, bx - 1, by - 1, 3, 3, WHITE)
        modules.append(view)
    for c in (0xffd800, 0x3070ff, 0x30d0ff, 0xff3030):
        modules.append(box(5, 5, rgb(c), BLACK))
    for d in ("left", "right", "up", "down"):
        modules.append(arrow(d))
    frames = [[(0, 0, 0)]]
    frames += [[(9 + k, 0, 0)] for k in range(4)]
    frames += [[(5 + k, -2, -2)] for k in range(4)]
    return sprite([modules], frames)


def fk():
    """iconSprite (id 58). Frame 0: the message-box title plate (drawn at x 18, 140 wide);
    frame 1: a button plate (40 wide); module 5: the ends of the title and soft-key bars,
    drawn over the full width at y 0 and 191 (the code fills x 5-170 itself)."""
    plate = box(140, 22, rgb(0x23467a), rgb(0xb0e0e1))
    button = box(40, 20, rgb(0x3a6ea8), rgb(0xb0e0e1))
    bar = box(176, 16, CLEAR, None, True)
    for x in list(range(5)) + list(range(171, 176)):
        for y in range(16):
            bar[y][x] = rgb(0x42403d) if y < 2 else rgb(0x222222) if y < 9 else BLACK
    blank = [[CLEAR]]
    return sprite([[plate, button, blank, blank, blank, bar]])


def splash():
    """menuSprite (id 59): module 0 is the whole 176x206 screen; palette 0 is the title
    screen, palette 1 the main-menu backdrop (its bottom rows also sit behind the soft keys)."""
    title = box(176, 206, rgb(0x1d5e2a), rgb(0xb0e0e1))
    for y in range(1, 205):
        if (y // 12) % 2 == 0:
            for x in range(1, 175):
                title[y][x] = rgb(0x236b31)
    circle(title, 88, 103, 30, LINE)
    for x in range(1, 175):
        title[103][x] = LINE
    menu = box(176, 206, rgb(0x17304f), rgb(0xb0e0e1))
    fill(menu, 1, 1, 174, 110, rgb(0x1f4a73))
    return sprite([[title], [menu]])


def write(files):
    """Writes each name -> bytes into src/main/resources."""
    if not os.path.isdir(OUT):
        os.makedirs(OUT)
    for name in sorted(files):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(files[name])
        print("%s %d bytes" % (name, len(files[name])))


def main():
    write({"f6": font(), "fm": fm(), "fk": fk(), "splash.bsprite": splash()})


if __name__ == "__main__":
    main()
