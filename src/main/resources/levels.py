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
# (row, column, colour) of the blocks on the challenge boards: 5 and 14 stack into a column of one colour after
# one turn; on 15 one turn leaves mixed colours side by side, and two turns left clear it
BOARD = {5: [(5, 0, 0), (5, 2, 0), (5, 4, 0)], 14: [(5, 1, 1), (5, 3, 1), (5, 5, 1)],
         15: [(3, 4, 0), (4, 2, 0), (4, 4, 1), (5, 0, 1), (5, 2, 0), (5, 4, 1)]}
BOSSES = {7: ("boss1", 45), 13: ("boss4", 25), 22: ("boss2", 46)}     # the boss and its intro line


def obj(name, x, y, value=0, extra=0, direction=8):
    name = name.encode("utf-8")
    return struct.pack(">H", len(name)) + name + struct.pack(">bhhbb", direction, x, y, value, extra)


def level_map(rows, cols, objs, platform, ring=False):
    cells = [[EMPTY] * cols for _ in range(rows)]
    for r in range(rows):
        for c in range(cols):
            if r >= rows - (1 if ring else 2) or c == 0 or c == cols - 1 or ring and r == 0:
                cells[r][c] = SOLID
    for c in platform:
        cells[rows - 4][c] = ONEWAY
    head = struct.pack(">hhbbhh", rows * T, cols * T, T, T, rows, cols)
    body = b"".join(struct.pack(">h", v) for row in cells for v in row)
    return head + body + struct.pack(">h", len(objs)) + b"".join(objs)


def story(level):
    """The story's speech bubbles about the player (pan target 3), by talk.pak entry: on 0, past the key, 1 starts
    the chapter chain 1-4; 5 on 2 is the key tutorial; 9 on 3 and 7 on 4 begin the mounts' chains."""
    return [obj("dailog", x, GROUND, talk, 3) for x, talk in {0: [(610, 1)], 2: [(80, 5)], 3: [(80, 9)],
                                                               4: [(80, 7)]}.get(level, [])]


def stage(level):
    """A 40 x 20 stage: walls at both ends, a one-way platform, and from left to right the player, (on
    levels that auto-run) the dialog that stops the run, a door back (not on the first stage), a crystal,
    an enemy, the door to the next stage and its key."""
    if level in BONUS:      # 11 x 11 tiles walled all round: a 6 x 6 grid of 24-pixel blocks turns with the map
        return level_map(11, 11, [obj("mapEat_fruit", 28 + 24 * c, 40 + 24 * r, 0, colour)
                                  for r, c, colour in BOARD[level]], (), True)
    if level in BOSSES:     # the auto-run stops at the boss's bubble, in view at x 150; on 7 a stool to throw at it
        name, line = BOSSES[level]
        objs = [obj("player", 48, GROUND), obj("dailog", 120, GROUND, line, 2), obj(name, 150, GROUND)]
        return level_map(20, 40, objs + [obj("stools_jump_ark1", 170, GROUND)] * (level == 7), range(20, 26))
    objs = [obj("player", 48, GROUND)] + story(level)
    if level in FAST:
        objs.append(obj("dailog", 80, GROUND, 0, 3))     # the guide: text 0 begins the preface's round
    if level > 0:
        objs.append(obj("misson", 100, GROUND, level))
    objs += [obj("mapEat_shuijing1", 130, GROUND), obj("enemy1", 220, GROUND, direction=9),
             obj("misson", 450, GROUND, level + 1), obj("key", 560, GROUND)]
    if level == 1:      # the story gives a mount: a bubble between the player and the overkill
        objs += [obj("dailog", 160, GROUND, 6, 1), obj("cavalry_overkill", 200, GROUND)]
    return level_map(20, 40, objs, range(20, 26))


TALK = ["I am the guide.|Walk right,|find the key.", "Wait, what|is that sound?",
        "Something is|back there.\nI will wait|and see.", "Who are you?\nA lost pet.|Can I come|with you?",
        "Watch my trick!\nWell done, friend.", "Press the keys|I show you.",
        "A new pet wants|to join you.", "Here is|your mount.", "Walk right and|find the key.",
        "Careful,|enemies ahead.", "You are|doing well."]
TALK += ["Story line %d." % i for i in range(len(TALK), 51)]
TALK[11] = "A water pet|wants to join you."
TALK[18] = "Climb on, friend.\nIs it safe?\nHold on|and we fly!"
TALK[19] = "Hold on tight!"
TALK[25] = "The boss is near.\nBe ready."
TALK[26] = "Here it comes!"
TALK[29] = "The End.\nThanks for playing!\nThe forest is safe again."
TALK[31] = "This door leads back.\nLeft soft: go back.|Right soft: stay."
TALK[32] = "The door is locked.\nFind all the keys first."
TALK[34] = "You won this fight."
TALK[35] = "Well done."
TALK[41] = "The road goes on."
TALK[45] = "So you made|it here."
TALK[46] = "Face me, then."
TALK[47] = "Ha! You come with me!"
TALK[48] = "The boss runs away."
TALK[49] = "The last boss falls."
TALK[50] = "A new challenge opens."

CHAPTERS = ["perface", "chapterOne", "chapterTwo"] + ["chapter%d" % i for i in range(3, 13)]
# Chapter script commands, as ScriptPlayer reads them: (1 spawn, tag, sprite, x, y, animation, facing),
# (2 remove, tag), (8 walk, tag, x, sprite), (9 wait, frames), (10 animate, tag, animation, start frame, 0).
# Tag 1 is the player. A round's script runs after its bubble; the chain then opens its next bubble.
FIELDS = {1: "hhhhhb", 2: "h", 8: "hhb", 9: "h", 10: "hhbb"}
SCRIPTS = {
    "perface": [(1, 2, 115, 110, 258, 1, 0), (9, 20), (10, 2, 0, 0, 0)],    # the guide glows, then fades
    "chapterOne": [(8, 1, 600, 3)],                                          # the player steps on; bubble 2
    "chapterTwo": [(1, 3, 91, 500, GROUND, 9, 0), (8, 3, 560, 91)],         # a pet comes up; bubble 3
    "chapter3": [(1, 6, 115, 556, 258, 1, 0), (8, 1, 580, 3), (9, 10), (10, 1, 0, 0, 0), (2, 6)],  # bubble 4
    "chapter4": [(8, 3, 460, 91), (2, 3)],                                   # the pet runs off; play on
    "chapter5": [(1, 4, 91, 200, GROUND, 9, 1), (8, 4, 110, 91)],           # a mount comes; bubble 19
    "chapter6": [(8, 4, 200, 91), (2, 4)],                                   # only 91 has a walk (10)
    "chapter7": [(1, 5, 92, 110, GROUND, 9, 0), (9, 10)],                    # a mount appears; bubble 18
    "chapter8": [(9, 10), (2, 5)]}


def script(cmds):
    return struct.pack(">h", len(cmds)) + b"".join(struct.pack(">b" + FIELDS[c[0]], *c) for c in cmds)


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
        write("script/%s.dat" % name, script(SCRIPTS.get(name, [])))


if __name__ == "__main__":
    main()
