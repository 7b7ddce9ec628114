#!/usr/bin/env python3
"""Writes the stage data beside this script: the level maps, their tile pack and backgrounds, the HUD,
dialog and ending packs, and empty chapter scripts. Run it from any folder: python3 levels.py"""
import struct

from gen import images, text, write
from mkpak import pack, png

T = 16                      # tile size
SOLID, ONEWAY, EMPTY = 0x400 | 0, 0x800 | 1, -1
GROUND = 288                # top of the two ground rows (rows 18, 19)
FAST, BONUS = (0, 7, 13, 22), (5, 14, 15)


def obj(name, x, y, value=0, extra=0, direction=8):
    name = name.encode("utf-8")
    return struct.pack(">H", len(name)) + name + struct.pack(">bhhbb", direction, x, y, value, extra)


def level_map(rows, cols, objs, platform):
    cells = [[EMPTY] * cols for _ in range(rows)]
    for r in range(rows):
        for c in range(cols):
            if r >= rows - 2 or c == 0 or c == cols - 1:
                cells[r][c] = SOLID
    for c in platform:
        cells[rows - 6][c] = ONEWAY
    head = struct.pack(">hhbbhh", rows * T, cols * T, T, T, rows, cols)
    body = b"".join(struct.pack(">h", v) for row in cells for v in row)
    return head + body + struct.pack(">h", len(objs)) + b"".join(objs)


def stage(level):
    """A 40 x 20 stage: walls at both ends, a one-way platform, and from left to right the player, (on
    levels that auto-run) the dialog that stops the run, a crystal, an enemy, the key and the door."""
    if level in BONUS:      # square: the map turns; three blocks of one colour wait to be stacked
        return level_map(20, 20, [obj("mapEat_fruit", 80 + 60 * i, GROUND) for i in range(3)], range(8, 12))
    objs = [obj("player", 48, GROUND)]
    if level in FAST:
        objs.append(obj("dailog", 80, GROUND, 8, 3))
    objs += [obj("mapEat_shuijing1", 130, GROUND), obj("enemy1", 220, GROUND, direction=9),
             obj("key", 330, GROUND), obj("misson", 560, GROUND, level + 1)]
    return level_map(20, 40, objs, range(14, 20))


TALK = ["Hello! I am the guide of this forest.", "Welcome to the story.", "Look, a friend is here.",
        "Will you come with me?", "Yes, let us go together!", "Press the keys I show you.",
        "A new pet wants to join you.", "Here is your mount.", "Walk right and find the key.",
        "Careful, enemies ahead.", "You are doing well."]
TALK += ["Story line %d." % i for i in range(len(TALK), 51)]
TALK[11] = "A water pet wants to join you."
TALK[18] = "Ride on, friend."
TALK[19] = "Hold on tight!"
TALK[25] = "The boss is near.\nBe ready."
TALK[26] = "Here it comes!"
TALK[29] = "The End.\nThanks for playing!\nThe forest is safe again."
TALK[31] = "This door leads back.\nLeft soft: go back. Right soft: stay."
TALK[32] = "The door is locked.\nFind all the keys first."
TALK[34] = "You won this fight."
TALK[35] = "Well done."
TALK[41] = "The road goes on."
TALK[45] = "So you made it here."
TALK[46] = "Face me, then."
TALK[47] = "Ha! You come with me!"
TALK[48] = "The boss runs away."
TALK[49] = "The last boss falls."
TALK[50] = "A new challenge opens."

CHAPTERS = ["perface", "chapterOne", "chapterTwo"] + ["chapter%d" % i for i in range(3, 13)]


def main():
    for level in range(24):
        write("scene/map%d.bin" % level, stage(level))
    write("scene/tiles.pak", pack([png(T, T, "6B4A2B"), png(T, T, "3C8D3C")]))
    for i in (0, 1, 3, 4):
        write("scene/mapBack%d.pak" % i, pack([png(240, 320, ["7EC0EE", "5A8FBF", "", "C08040", "402050"][i])]))
    ui = [(6, 8)] * 11 + [(12, 12), (12, 12), (2, 8), (1, 6), (2, 8), (1, 6), (12, 12), (4, 8), (4, 8), (24, 16)]
    write("game_ui.pak", pack(images(ui, 10)))
    write("deadNum.pak", pack(images([(12, 16)] * 11 + [(24, 24), (24, 24)], 30)))
    write("star.pak", pack([png(240, 320, c) for c in ("101030", "181848", "202060")]))
    write("talk.pak", pack([text(t) for t in TALK]))
    write("talkImage.pak", pack([png(32, 32, "304060"), png(4, 4, "E0E0E0")]))
    write("defiance.pak", pack([png(140, 90, "F0F0D0")]))
    write("pass_game.pak", pack([png(240, 80, "204020")]))
    write("bossUI.pak", pack(images([(24, 12), (24, 12), (24, 12)], 50)))
    for name in CHAPTERS:
        write("script/%s.dat" % name, struct.pack(">h", 0))


if __name__ == "__main__":
    main()
