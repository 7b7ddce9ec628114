#!/usr/bin/env python3
"""Writes the game's placeholder data beside this script: flat-colour art, short texts, tiny MIDI
sounds and the sprite data. Run it from any folder: python3 gen.py"""
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from mkpak import midi, pack, png

ROOT = os.path.dirname(os.path.abspath(__file__))


def write(path, data):
    path = os.path.join(ROOT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "wb").write(data)


def colour(i):
    return "%02X%02X%02X" % (40 + i * 53 % 200, 40 + i * 97 % 200, 40 + i * 31 % 200)


def images(sizes, first=0):
    return [png(w, h, colour(first + i)) for i, (w, h) in enumerate(sizes)]


def text(s):
    return s.encode("utf-8")


def sprite_names():
    src = open(os.path.join(ROOT, "../java/unnamed/Drawable.java"), encoding="utf-8").read()
    body = src[src.index("spriteNames"):src.index("};")]
    return body.split('"')[1::2]


# Sprite sizes where the code needs more than the default 16 x 16: the player, enemies, bosses,
# the door, blocks and keys.
SIZES = {3: (20, 40), 29: (24, 40), 7: (24, 24), 12: (12, 12)}
for i in list(range(30, 44)):
    SIZES[i] = (24, 24)
for i in (44, 45, 46, 47):
    SIZES[i] = (48, 48)


# The player's second box (its reach: attacks, pickups) is wider than its body, so that it can take
# hold of the stool it stands against on stage 7.
REACH = {3: 8}


def sprite_bin(w, h, reach=0):
    """One frame of one tile, both boxes the tile's outline (the second widened by reach), 32 animations of 6 steps."""
    frame = struct.pack(">b4h", 1, 0, 0, -(w // 2), -h) + struct.pack(">8b", -(w // 2), -h, w // 2, 0, -(w // 2) - reach, -h, w // 2 + reach, 0)
    anims = struct.pack(">b", 32) + (struct.pack(">b", 6) + b"\0\0" * 6) * 32
    return struct.pack(">b", 1) + frame + anims


def sprites():
    for i, name in enumerate(sprite_names()):
        w, h = SIZES.get(i, (16, 16))
        write("sprite/%s.bin" % name, sprite_bin(w, h, REACH.get(i, 0)))
        write("sprite/%s.pak" % name, pack([png(w, h, colour(i))]))


LOADING_TIPS = "\n".join([
    "Tip: collect every key before the door.",
    "Tip: press 0 to call your mount.",
    "Tip: FIRE attacks.",
    "Tip: jump with Up or 2.",
    "Loading the boss of chapter two...",
    "Loading the last boss...",
    "Tip: press FIRE at a door to open it.",
    "Loading the boss of chapter one...",
    "Loading the menu..."])
WELCOME = "Welcome!|A small action game|on your phone.|Walk, jump, fight,|find the keys|and open the door."
HELP = "|".join([
    "Keys", "", "Left or 4: walk left", "Right or 6: walk right", "Up or 2: jump", "Down or 8: crouch",
    "FIRE or 5: attack", "FIRE at a door: open it", "0: choose a mount", "7: dash on a mount",
    "9: get off the mount", "*: skip a challenge board", "Left soft: game menu", "Right soft: pause", "",
    "Rules", "", "Take every key of a stage,", "then open its door.", "Fruit and crystals", "count on the HUD.",
    "On a mount, the attack", "and the dash cost energy;", "it comes back while you rest.", "Lose all lives",
    "and you may continue", "three times."])
# in the order the cavalry panel reads them: sprites 6, 4, 5, 91, 92, 93
MOUNTS = "\n".join(["Wild boar: runs fast.", "Rabbit: light and quick.", "Tortoise: slow and tough.",
                    "Saltopus: jumps high.", "Overkill: dashes with 7.", "Water dragon: swims."])


def menus():
    write("loading.pak", pack([png(200, 10, "FFCC00"), png(240, 200, "203040"), text(LOADING_TIPS), text(WELCOME)]))
    write("sound.pak", pack([midi() for _ in range(6)]))
    labels = images([(80, 18)] * 14 + [(40, 18), (40, 18), (16, 16), (80, 18), (80, 18), (120, 24), (120, 24), (120, 24)])
    write("menu.pak", pack(labels + [text(HELP)]))
    write("menu/background.pak", pack([png(240, 320, "102030"), png(32, 32, "183048"), png(32, 32, "203858")]))
    write("menu_qiuqiu.pak", pack(images([(30, 30), (34, 34), (44, 44), (44, 44)], 3)))
    write("menu/tubiao8.pak", pack(images([(22, 22)] * 16, 20)))
    write("menu/tubiao6.pak", pack(images([(22, 22)] * 12, 40)))
    write("menu/tubiao3.pak", pack(images([(22, 22)] * 6, 60)))
    write("menu/guangquan.pak", pack(images([(36, 36), (38, 38), (40, 40)], 70)))
    write("tishikuang.pak", pack(images([(8, 8), (8, 8), (60, 16)], 80)))
    write("exit.pak", pack(images([(40, 18), (40, 18), (160, 40), (160, 40), (200, 120)], 90)))
    write("select.pak", pack(images([(240, 320)] + [(80, 18)] * 8 + [(200, 20), (12, 12), (12, 12), (60, 20)] + [(80, 18)] * 4, 100)))
    write("testCavalryInfos.pak", pack([text(MOUNTS)]))
    write("mingzi.pak", pack(images([(60, 16)] * 6, 120)))


if __name__ == "__main__":
    sprites()
    menus()
