#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources:

  o                 the text table (GameState.loadResources / resourceString)
  d                 league sizes, team records and formation records
  db_player_EN_en.bin, db_player_Champion_EN_en.bin
                    18 players a team: name pointer, birth year, positions, four skills
  db_name_EN_en.bin, db_name_Champion_EN_en.bin
                    the name pools that the team and player records point into
  l1, mb, f8, c7, c6
                    plain placeholder pictures (PNG) of the sizes the game draws
  s                 the sound pack: six short type-0 MIDI pieces

Every team and player name is invented. The formation records are made from the rows of
Tables.formationTable (src/main/java/Tables.java); the script stops if the two disagree.
The output is the same on every run. Run from anywhere: python3 resgen/data.py
"""
import os
import re
import struct

from sprites import CLEAR, png, rgb, write

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
TABLES = os.path.join(ROOT, "src", "main", "java", "Tables.java")


# ====================================================================== the text table /o
#
# Text id -> text. The game draws texts upper-cased with its bitmap font, so only the
# characters of GameState.FONT_CHARS (letters, digits and , . ; : ! ? + - / > " ' % # * = ( ) &
# @ _ and a few accented capitals) and spaces may be used. Control characters: ^ line break,
# ` highlight on/off, | bullet, $ the currency sign. Upper-case words such as LEAGUE_RANK,
# NATION_LEAGUE, CHAMPION_RANK, TEAM, KEY_NAME, KEY_TEAM and $-K are replaced by the code.
# The screen is 176 px wide; a letter takes about 6 px.

TEXTS = {
    # -- general
    0: "MATCHDAY",                      # match screen: "MATCHDAY 5"
    1: "POS",                           # top scorers: column headers
    2: "PLAYER",                        # ... and the training screen's name column
    3: "GOALS",
    4: "ON",                            # sound on / off
    5: "OFF",
    6: "LOADING...",
    7: "PRESS ANY KEY",                 # title screen
    8: "TURN THE SOUND ON?",            # first start
    9: "START A NEW CAREER? YOUR SAVED CAREER WILL BE LOST.",

    # -- screen titles (TeamMenu.screenTitleIds)
    10: "MAIN MENU",
    11: "NEW CAREER",
    12: "MANAGER PROFILE",
    13: "CHOOSE A LEAGUE",
    14: "CHOOSE A TEAM",
    15: "CAREER",                       # new job offer; career records menu
    16: "HELP",
    17: "NEWS",
    18: "PLEASE WAIT",
    19: "NEW SEASON",                   # new season screen; first day of a season
    20: "SEASON BRIEFING",
    21: "SEASON REVIEW",
    22: "END OF CAREER",
    23: "TRANSFER COMPLETE",
    24: "PROCESSING DAY",               # calendar step, followed by the date
    25: "ROUND RESULTS",
    26: "NEXT MATCH",                   # pre-match menu
    27: "FORMATION",                    # the menu entry that gets the formation preview
    28: "MATCH REPORT",
    29: "SQUAD",
    30: "TACTICS",
    31: "CHOOSE A PLAYER",
    32: "MENU",
    33: "TRANSFERS",                    # hub entry, transfer shortcut
    34: "COMPETITIONS",                 # hub entry and its screen
    35: "TRANSFER MARKET",
    36: "RESULTS",
    37: "CALENDAR",
    38: "CHOOSE A CLUB",
    39: "COMPETITION",
    40: "PLAYER OPTIONS",               # long press on a player in the lineup
    41: "STATISTICS",
    42: "FINANCES",                     # career records menu entries 42-45
    43: "HONOURS",
    44: "MANAGER",
    45: "STATISTICS",
    46: "OPTIONS",
    47: "TRAINING REPORT",
    48: "INFORMATION",
    49: "TABLE",                        # competition menu entries 49-51
    50: "TOP SCORERS",
    51: "FIXTURES",
    52: "MATCH MENU",
    53: "HALF-TIME",
    54: "FULL TIME",
    # 55-78: league positions (text 55 + position)
    79: "K",                            # money: $500K, $1.5M
    80: "$",
    81: "BACK",                         # right soft key
    82: "MENU",                         # left soft key during a match
    # 83-87: towns (manager profile)
    88: "PREMIER DIVISION",             # the two leagues
    89: "DIVISION ONE",

    # -- title menu
    90: "NEW CAREER",
    91: "CONTINUE CAREER",
    92: "HELP",
    93: "PLEASE WAIT",
    94: "ABOUT",
    95: "OPTIONS",
    96: "EXIT",
    97: None,                           # about screen, below
    98: "CONGRATULATIONS! THE BOARD HAS APPOINTED YOU MANAGER OF",
    99: "PRESS OK TO ACCEPT THE JOB",
    100: "CHOOSE THE LEAGUE OF YOUR NEW CLUB",
    101: "CHOOSE WHERE TO LOOK FOR PLAYERS",
    102: "TEAMS )",                     # "( 20 TEAMS )"
    103: "CONTINUE",
    104: "SEASON",                      # "2009-2010  SEASON"
    105: "TEAM",
    106: "PLAYED",
    107: "POINTS",
    108: "FORM",
    109: "PLAYER",
    110: "GOALS",
    111: "W",
    112: "D",
    113: "L",
    114: "GD",

    # -- season pages: objectives, results, finances
    115: "SEASON OBJECTIVES",
    116: "SEASON RESULTS",
    117: "LEAGUE",
    118: "-",
    119: "NATIONAL CUP",
    120: "CHAMPIONS CUP",
    121: "LEAGUE: LEAGUE_RANK. CUP: NATION_LEAGUE.",
    122: "LEAGUE: LEAGUE_RANK. CUP: NATION_LEAGUE. CHAMPIONS CUP: CHAMPION_RANK.",
    123: "SEASON BUDGET",
    124: "SEASON FINANCES",
    125: "FINANCES",
    126: "SPENT",
    127: "EARNED",
    128: "AVAILABLE",
    129: "BOARD GRANT",
    130: "CLUB FUNDS",
    131: "PRIZE MONEY",
    132: "BEST RESULTS",
    133: "OK",                          # left soft key, one-button dialogs
    134: "MONEY AVAILABLE: $-K",
    135: "FOREIGN CLUBS",
    136: "CHAMPIONS CUP",               # match screen
    137: "M",

    # -- career hub (the manager's office)
    138: "CONTINUE",
    139: "AUTO: ON",
    140: "AUTO: OFF",
    141: "WON",                         # statistics columns
    142: "DRAW",
    143: "LOST",
    144: "EXIT THE GAME?",
    145: "QUIT TO THE MAIN MENU? UNSAVED PROGRESS WILL BE LOST.",
    146: "RESULTS OF THE ROUND",
    147: "BEGINNER",                    # manager ranks; 148-150 also team classes
    148: "AVERAGE",
    149: "GOOD",
    150: "GREAT",
    151: "LEGEND",
    152: "PLAY MATCH",
    153: "CALENDAR",

    # -- help lines at the bottom of the screens
    154: "OK: SAVE OR LOAD YOUR CAREER",
    155: "LEFT/RIGHT: CHANGE THE SETTING",
    156: "YOUR SEASON, MONTH BY MONTH",
    157: "TABLE, SCORERS AND FIXTURES OF THE LEAGUE",
    158: "THE CHAMPIONS CUP: GROUPS, THEN KNOCKOUT ROUNDS",
    159: "THE NATIONAL CUP: KNOCKOUT ROUNDS",
    160: "STANDINGS. UP/DOWN: SCROLL",
    161: "TOP TEN GOALSCORERS. UP/DOWN: SCROLL",
    162: "FIXTURES AND RESULTS. LEFT/RIGHT: ROUND",
    163: "LEFT/RIGHT: CHOOSE THE PLAYER YOU GIVE",
    164: "MONEY SPENT AND EARNED",
    165: "TROPHIES AND OBJECTIVES",
    166: "YOUR MANAGER PROFILE",
    167: "WINS, DRAWS AND LOSSES",
    168: "LEFT/RIGHT: CHANGE PAGE",
    169: "YOUR BEST RESULTS SO FAR",
    170: "WATCH THE MATCH LIVE",
    171: "INSTANT RESULT",               # also its own help line
    172: "CHANGE YOUR STARTING ELEVEN",
    173: "CHOOSE HOW YOUR TEAM LINES UP",
    174: "CHOOSE YOUR TEAM'S TACTIC",
    # 175 is both the help line of the pre-match entry "OPPONENT" and the first of the random
    # first names (TeamMenu.firstNameIds), so it must fit the 7-letter name field.
    175: "SCOUT",

    # -- manager profile
    176: "ALAN",                        # random first names
    177: "BRIAN",
    178: "DEREK",
    179: "KEITH",
    180: "FENWICK",                     # random last names
    181: "DUNMORE",
    182: "HADLEY",
    183: "MARLOW",
    184: "TREMAIN",
    185: "PLEASE FILL IN EVERY FIELD.",
    186: "FIRST NAME:",
    187: "LAST NAME:",
    188: "BORN:",
    189: "CITY:",
    190: "STYLE:",
    191: "CLUB:",
    192: "MANAGER RANK:",
    193: "MATCHES",
    194: "TROPHIES",
    195: "ATTACK",                      # styles; 195/196 also training
    196: "DEFENCE",
    197: "COUNTER",
    198: "PRESSING",
    # 199-207: towns
    208: "TYPE YOUR NAME. #: DIGITS",
    209: "LEFT/RIGHT: CHANGE THE VALUE",
    210: "*: RANDOM PROFILE",
    211: "WIN %",
    212: "HOME",
    213: "AWAY",
    214: "OTHER",
    215: "TOTAL",
    216: "RUNNER-UP",
    217: "ALWAYS",                      # autosave
    218: "MONTHLY",
    219: "NEVER",

    # -- options and dialogs
    220: "SAVE",
    221: "LOAD",
    222: "SOUND",
    223: "AUTOSAVE",
    224: "CURRENCY",
    225: "NO",
    226: "YES",
    227: "ARE YOU SURE? THE OLDER DATA WILL BE REPLACED.",
    228: "SPEED",                       # match speed; training
    229: "STAMINA",
    230: "FIRST ROUNDS",                # cup stages: objectives and results (230 + stage, 5 = won)
    231: "LAST 16",
    232: "QUARTER-FINAL",
    233: "SEMI-FINAL",
    234: "FINAL",
    235: "WINNERS",
    236: "UP/DOWN: CHOOSE. RIGHT: VARIANTS, LEFT: SHAPES",
    237: "LEFT/RIGHT: CHOOSE THE TACTIC",
    238: "FORM",
    239: "POSITION: ",
    240: "AGE",
    241: "CONTRACT",
    242: "TACTIC",
    243: "YOU HAVE SIGNED",
    244: "WELCOME TO THE CLUB!",
    245: "VALUE",
    246: "THE TRANSFER MARKET IS ONLY OPEN IN JULY AND JANUARY.",

    # -- match menu (247-254), pre-match and squad menus
    247: "RESUME MATCH",
    248: "LINEUP",
    249: "FORMATION",
    250: "TACTIC",
    251: "TRAINING",
    252: "OPPONENT",
    253: "OPTIONS",
    254: "QUIT MATCH",
    255: "BALANCED",

    # -- team card
    256: "TEAM:",
    257: "BUDGET:",
    258: "STYLE:",
    259: "CLASS:",
    260: "WEAK",
    261: "WORLD CLASS",
    262: "ARROWS: CHOOSE A TEAM",
    263: "DO YOU WANT TO MANAGE KEY_TEAM?",
    264: "---",
    265: "BUDGET: ",
    266: "NOT ENOUGH MONEY!",
    267: "REST",
    268: "ATT",                         # the four skills
    269: "DEF",
    270: "SPD",
    271: "STA",
    272: "POUND",                       # currencies
    273: "DOLLAR",
    274: "OTHER",
    275: "EURO",
    276: "GK",                          # skill 0 of a goalkeeper
    277: "AVOID RELEGATION",            # league objectives by tier (the second division: 278-281)
    278: "MID-TABLE",
    279: "TOP HALF",
    280: "TOP FOUR",
    281: "WIN THE LEAGUE",
    # 282-293: months of the calendar, July first
    294: "NO MATCH",
    295: "LEAGUE",
    296: "NATIONAL CUP",
    297: "CHAMPIONS",                   # the continental cup; titles won
    298: "SUPER CUP",
    299: "VS",
    300: "POS",                         # table columns
    301: "W",
    302: "D",
    303: "L",
    304: "P",
    305: "GD",
    306: "PTS",
    307: "LEAGUE",
    308: "TABLE",
    309: "ROUND",
    310: "1ST HALF",
    311: "2ND HALF",
    312: "DISCARD YOUR CHANGES?",
    313: "NO TRAINING",
    314: "",
    315: ("YOUR CAREER IS OVER. AFTER MANY SEASONS ON THE TOUCHLINE YOU RETIRE FROM FOOTBALL."
          "^^THANK YOU FOR PLAYING!"),
    316: "LIVE MATCH",
    317: "TEAM ATTACK!",
    318: "CHANCE FOR TEAM!",
    319: "LEFT/RIGHT: CHOOSE",
    320: "PLAYER YOU GIVE IN RETURN:",
    321: "MESSAGE",
    322: "YOU RECEIVE",
    323: "YOU PAY",
    324: "GOAL! KEY_NAME SCORES!",
    325: "TRANSFER OFFER",
    326: "MANAGER'S OFFICE",
    327: "EXTRA TIME",
    328: "EXTRA TIME, 2ND HALF",
    329: "EUR",
    330: "USD",
    331: "GBP",
    332: "TEAM",
    333: "QUIT",
    334: "THE TRANSFER MARKET IS NOW OPEN!",
    # positions: first letter + rest, see TeamMenu.buildPositionString
    335: "SUB",
    336: "GK",
    337: "CB",
    338: "LB",
    339: "RB",
    340: "LWB",
    341: "RWB",
    342: "DM",
    343: "CM",
    344: "LM",
    345: "RM",
    346: "AM",
    347: "LW",
    348: "RW",
    349: "ST",
    350: "TRAINING",
    351: "LEFT/RIGHT: COLUMN. FIRE: INFO OR TRAINING",

}

# League positions 1ST to 24TH are texts 55 to 78.
for _n in range(1, 25):
    TEXTS[54 + _n] = "%d%s" % (_n, "TH" if 10 <= _n % 100 <= 20 else {1: "ST", 2: "ND", 3: "RD"}.get(_n % 10, "TH"))

# Towns for the manager profile (TeamMenu.cityIds, in its order).
for _i, _town in zip([86, 84, 85, 199, 83, 87, 200, 201, 202, 203, 204, 205, 206, 207],
                     ["BRAMWICK", "CALDERTON", "DUNHOLM", "ELMSBY", "FENHAVEN", "GRANTHORPE",
                      "HOLLINGFORD", "KESTLEY", "LANGMOOR", "MERRIDALE", "NORTHAVEN", "OAKBRIDGE",
                      "REDWATER", "SALTHAM"]):
    TEXTS[_i] = _town

# Calendar pages: the season runs from July to June.
for _i, _m in enumerate(["JUL", "AUG", "SEP", "OCT", "NOV", "DEC",
                         "JAN", "FEB", "MAR", "APR", "MAY", "JUN"]):
    TEXTS[282 + _i] = _m

# About screen: drawn line by line as written (13 lines a page, UP/DOWN turn the pages). The
# line "V-ERSION" is shown as VERSION followed by the MIDlet version.
TEXTS[97] = "^".join([
    "FOOTBALL MANAGER",
    "V-ERSION",
    "",
    "TAKE CHARGE OF A CLUB,",
    "PICK THE TEAM, SET THE",
    "TACTICS, BUY PLAYERS AND",
    "WIN THE LEAGUE AND CUPS.",
    "",
    "ARROWS: MOVE",
    "FIRE: SELECT",
    "LEFT SOFT KEY: OK OR SAVE",
    "RIGHT SOFT KEY: BACK",
    "",
    "ALL CLUBS AND PLAYERS",
    "ARE INVENTED.",
    "",
    "\u00a9 2009 ACME GAMES",
])


def text_pack():
    """loadResources: u16 n, n*4 skipped bytes, u16 j, (j-1)*4 skipped bytes, s32 k, then j
    blocks of s16 length + UTF-8 bytes, where k = 2*j + all the text bytes."""
    count = max(TEXTS) + 1
    missing = [i for i in range(count) if TEXTS.get(i) is None]
    assert not missing, "texts missing: %s" % missing
    blocks = [TEXTS[i].encode("utf-8") for i in range(count)]
    out = bytearray(struct.pack(">H", 0))
    out += struct.pack(">H", count)
    out += bytes(4 * (count - 1))
    out += struct.pack(">i", 2 * count + sum(len(b) for b in blocks))
    for b in blocks:
        out += struct.pack(">h", len(b)) + b
    return bytes(out)


# ====================================================================== deterministic numbers

class Rng:
    """A small linear congruential generator, so that every run gives the same numbers."""

    def __init__(self, seed):
        self.state = seed & 0xffffffff

    def next(self, n):
        self.state = (self.state * 1103515245 + 12345) & 0x7fffffff
        return (self.state >> 8) % n

    def pick(self, seq):
        return seq[self.next(len(seq))]


# ====================================================================== formations

# One record per row of Tables.formationTable, in the same order: the shape (defenders,
# midfielders, forwards), the variant letter shown after it, and the role of each midfielder
# from left to right (0 DM, 1 CM, 2 LM, 3 RM, 4 AM, 5 LW, 6 RW).
FORMATIONS = [
    ((4, 4, 2), "A", [2, 1, 1, 3]), ((4, 4, 2), "B", [2, 0, 4, 3]), ((4, 4, 2), "C", [5, 1, 1, 6]),
    ((4, 3, 3), "A", [1, 1, 1]), ((4, 3, 3), "B", [1, 0, 1]), ((4, 3, 3), "C", [1, 4, 1]),
    ((4, 5, 1), "A", [2, 1, 0, 1, 3]), ((4, 5, 1), "B", [2, 1, 4, 1, 3]), ((4, 5, 1), "C", [5, 1, 0, 1, 6]),
    ((3, 5, 2), "A", [2, 1, 0, 1, 3]), ((3, 5, 2), "B", [2, 1, 4, 1, 3]), ((3, 5, 2), "C", [5, 1, 1, 1, 6]),
    ((5, 3, 2), "A", [1, 1, 1]), ((5, 3, 2), "B", [1, 0, 1]), ((5, 3, 2), "C", [1, 4, 1]),
    ((3, 4, 3), "A", [2, 1, 1, 3]), ((3, 4, 3), "B", [2, 0, 4, 3]), ((3, 4, 3), "C", [5, 1, 1, 6]),
]


def check_tables():
    """Tables.formationTable must hold the same rows, in the same order."""
    with open(TABLES) as f:
        src = f.read()
    body = src[src.index("formationTable"):]
    body = body[body.index("{") + 1:]
    depth, end = 1, 0
    for end, c in enumerate(body):
        depth += {"{": 1, "}": -1}.get(c, 0)
        if depth == 0:
            break
    rows = [[int(v) for v in re.findall(r"-?\d+", r)] for r in re.findall(r"\{([^{}]*)\}", body[:end])]
    ours = [roles for _, _, roles in FORMATIONS]
    assert rows == ours, "Tables.formationTable %s differs from the formations here %s" % (rows, ours)
    for (d, m, f), _, roles in FORMATIONS:
        assert d + m + f == 10 and len(roles) == m


# Marker places on the formation card (TeamMenu.drawFormationCard): depth d puts a marker
# 2.7 * d px above the centre line, lateral l puts it 2.1 * l px right of the middle.
ROLE_DEPTH = {0: -1, 1: 2, 2: 2, 3: 2, 4: 5, 5: 6, 6: 6}
ROLE_SIDE = {2: -8, 3: 8, 5: -9, 6: 9}


def spread(n, width):
    """n lateral places from -width to width."""
    if n == 1:
        return [0]
    return [int(round(-width + 2.0 * width * i / (n - 1))) for i in range(n)]


def formation_record(index):
    (d, m, f), variant, roles = FORMATIONS[index]
    slots = []
    for i, lat in enumerate(spread(d, 9 if d == 5 else 8 if d == 4 else 6)):
        wide = d >= 4 and i in (0, d - 1)
        slots.append((-3 if d == 5 and wide else -5 if wide else -6, lat))
    central = spread(m, 8 if m >= 4 else 5)
    for i, role in enumerate(roles):
        slots.append((ROLE_DEPTH[role], ROLE_SIDE.get(role, central[i])))
    for lat in {1: [0], 2: [-3, 3], 3: [-7, 0, 7]}[f]:
        slots.append((8 if lat and f == 3 else 9, lat))
    rec = bytearray(67)
    rec[1:5] = ("%d%d%d%s" % (d, m, f, variant)).encode("ascii")
    for i, (depth, lat) in enumerate(slots):
        rec[5 + 6 * i] = depth & 0xff
        rec[6 + 6 * i] = lat & 0xff
    return bytes(rec)


# ====================================================================== teams and players

# (name, 3-letter code, default formation). Teams 0-19 play in the
# first league, 20-43 in the second, 44-71 are the foreign clubs of the continental cup.
TEAMS = [
    ("KINGSMERE UNITED", "KMU", 0), ("ASHTHORPE CITY", "ASH", 0), ("BRAMWICK ROVERS", "BRA", 3),
    ("CALDERTON TOWN", "CAL", 6), ("DUNHOLM ATHLETIC", "DUN", 0), ("ELMSBY WANDERERS", "ELM", 1),
    ("FENHAVEN FC", "FEN", 0), ("GRANTHORPE CITY", "GRA", 9), ("HOLLINGFORD UTD", "HOL", 0),
    ("KESTLEY ALBION", "KES", 2), ("LANGMOOR RANGERS", "LAN", 0), ("MERRISTON TOWN", "MER", 3),
    ("NORTHAVEN CITY", "NOR", 15), ("OAKBRIDGE FC", "OAK", 0), ("REDWATER UNITED", "RED", 12),
    ("SALTHAM ATHLETIC", "SAL", 0), ("THORNBRIDGE ROVERS", "THO", 6), ("UPFORD TOWN", "UPF", 0),
    ("WESTMERE FC", "WES", 1), ("YARNHAM CITY", "YAR", 0),
    ("ALDERCOTE UNITED", "ALD", 0), ("BECKTHORPE TOWN", "BEC", 3), ("CROWMERE CITY", "CRO", 0),
    ("DARROW VALE", "DAR", 1), ("EASTBRIDGE FC", "EAS", 0), ("FARNSTEAD ROVERS", "FAR", 9),
    ("GLENMOOR ATHLETIC", "GLE", 0), ("HARTWELL UNITED", "HAR", 12), ("IRONHOLT TOWN", "IRO", 0),
    ("KILBURY CITY", "KIL", 6), ("LOXFIELD WANDERERS", "LOX", 0), ("MILLHAVEN FC", "MIL", 2),
    ("NETHERWICK UNITED", "NET", 0), ("ORMSLEY TOWN", "ORM", 15), ("PENBURY CITY", "PEN", 0),
    ("QUARRYDALE FC", "QUA", 3), ("RAVENHOLT UNITED", "RAV", 0), ("STOCKHAVEN ALBION", "STO", 1),
    ("TIDEWATER TOWN", "TID", 0), ("ULVERSTOKE FC", "ULV", 6), ("WYEFORD ROVERS", "WYE", 0),
    ("BARNSMOOR CITY", "BAR", 9), ("COPPERFIELD FC", "COP", 0), ("HEATHLOW TOWN", "HEA", 12),
    ("REAL CASTALDA", "RCA", 1), ("AC MONTEGRI", "ACM", 12), ("FC BRAUHEIM", "BRH", 0),
    ("DYNAMO KRESNIK", "DYK", 3), ("SPARTA VELKOV", "SPV", 0), ("OLYMPIQUE BRESSAC", "OLB", 2),
    ("INTER LOMBARDO", "INL", 12), ("SPORTING VALMAR", "SPO", 0), ("ATLETICO SERANO", "ATS", 1),
    ("FK ZELENOVA", "FKZ", 0), ("BK STORHAVN", "BKS", 9), ("SC OOSTMARK", "SCO", 0),
    ("UNION LIEBSTADT", "UNL", 6), ("FK BORIVEC", "FKB", 12), ("FC ALTMARKT", "FCA", 0),
    ("RACING MONTVAL", "RMV", 3), ("KORUMA SPOR", "KOR", 0), ("ATHLOS ARGENA", "ATA", 1),
    ("DINAMO TARSKY", "DTA", 0), ("GLENHAIRD FC", "GLH", 15), ("ROYAL BRUXEM", "RBX", 0),
    ("CD LUSORA", "CDL", 9), ("FC LAUSIGEN", "FCL", 0), ("VIKTORIA HRADOV", "VKH", 3),
    ("LOKOMOTIV PRESKA", "LPR", 0), ("FC DRAVIK", "FCD", 6), ("PHOENIX NIKORA", "PHN", 0),
    ("MORAVEC SK", "MSK", 12),
]

# GameState.TEAM_CLASSES: the class of every team (0 weak .. 3 top); the strength follows it.
TEAM_CLASSES = [3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,
           2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
           3, 3, 2, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 2, 3, 2, 2, 3, 3, 3, 3, 3, 3]

ENGLISH = 44
PLAYERS_A_TEAM = 18


def team_rating_target(team):
    """The strength that GameMenu.computeRating should give each team, in line with its class
    and the league objective thresholds GameState.LEAGUE_OBJECTIVE_RATINGS (first league 75-82,
    second league 68-76)."""
    c = TEAM_CLASSES[team]
    if team < 20:
        return {3: 85, 2: 81 - (team - 2) * 5 // 12, 1: 75}[c] - (team % 2 if c == 1 else 0)
    if team < ENGLISH:
        return {2: 76 - (team - 20) // 3, 1: 71 - (team - 26) // 4, 0: 67 - (team - 34) // 4}[c]
    return {3: 86 - (team - 44) // 12, 2: 80 - (team - 44) // 14}[c]


def team_budget(team):
    """Bytes 6-7 of a team record: the budget in tens of thousands (3000 = 30M)."""
    r = team_rating_target(team)
    if team < 20:
        return 1000 + (r - 74) * 350
    if team < ENGLISH:
        return 150 + (r - 64) * 60
    return 2000 + (r - 78) * 400


# Syllables for invented surnames: English-sounding ones for the English clubs and
# continental ones for the foreign clubs.
EN_FIRST = ["ASH", "BAR", "BECK", "BRAM", "BRIG", "CAL", "COL", "CRAN", "DAL", "DUN", "ELL", "FAR",
            "FEN", "GAR", "GRAN", "HAL", "HART", "HOL", "KEN", "KIR", "LAN", "LOW", "MAR", "MOR",
            "NOR", "OAK", "PEN", "RAD", "ROW", "SAL", "SHEL", "STAN", "THORN", "TOL", "WAL", "WEL",
            "WHIT", "WIN", "YAR", "CROS", "HUD", "PRES", "MAL", "TREV", "BURN", "HAR", "LYN", "PAT"]
EN_LAST = ["BY", "FORD", "TON", "WELL", "WICK", "LEY", "MORE", "HAM", "FIELD", "STEAD", "WORTH",
           "COTT", "DALE", "HURST", "LOCK", "RIDGE", "SON", "MAN", "GATE", "SHAW", "BROOK", "WOOD"]
EU_FIRST = ["AL", "BER", "CAS", "DO", "ES", "FA", "GIO", "KO", "LU", "MA", "NO", "OR", "PE", "RO",
            "SA", "TO", "VA", "ZE", "BRU", "KRA", "MI", "DRA", "SEV", "LAN", "HOF", "STE", "VEL"]
EU_LAST = ["RINI", "LETTI", "MANN", "BERG", "OVIC", "ENKO", "ARES", "INEZ", "ELLI", "ETTI", "ANI",
           "STROM", "SEN", "ICEK", "ADOS", "EIRO", "ANDO", "OSKI", "HUBER", "ESCU"]

# Roster order follows the team's default formation: the keeper, the defenders from left to
# right, the midfielders in the roles of Tables.formationTable, the forwards, then seven
# substitutes. Position masks: bit 0 GK, 1 CB, 2 LB, 3 RB, 6-12 DM CM LM RM AM LW RW, 13 ST.
GK, CB, LB, RB, ST = 1, 2, 4, 8, 1 << 13
SUBS = [("G", GK), ("D", CB), ("D", LB | RB), ("M", 1 << 7), ("M", (1 << 8) | (1 << 9)),
        ("M", 1 << 10), ("F", ST)]


def lineup(formation):
    (d, m, f), _, roles = FORMATIONS[formation]
    out = [("G", GK)]
    for i in range(d):
        out.append(("D", CB if d == 3 else LB if i == 0 else RB if i == d - 1 else CB))
    for role in roles:
        out.append(("M", 1 << (6 + role)))
    out += [("F", ST)] * f
    return out + SUBS


# Skill profile by line (attack, defence, speed, stamina) as offsets from the team's level.
LINE_SKILLS = {"G": (8, -4, -14, -6), "D": (-14, 7, 0, 2), "M": (0, -3, 2, 5), "F": (9, -18, 5, -2)}


def rating(players, formation):
    """GameMenu.computeRating over the whole squad: for each skill the eight best values of
    the 18 players (8 less where the slot does not suit the player), averaged over 32 values."""
    slots = lineup(formation)
    total = 0
    for q in range(4):
        best = []
        for slot, (_, mask, skills) in enumerate(players):
            want = slots[slot][1] if slot < 11 else 0
            best.append(skills[q] - (0 if mask & want else 8))
        total += sum(sorted(best, reverse=True)[:8])
    return total >> 5


def make_players(team, formation, rng):
    target = team_rating_target(team)
    slots = lineup(formation)
    shape = [(line, rng.next(9) - 4, [rng.next(7) - 3 for _ in range(4)]) for line, _ in slots]
    level = target - 20
    while True:
        players = []
        for slot, (line, bias, noise) in enumerate(shape):
            base = level + bias // 2 - (4 if slot >= 11 else 0)
            skills = [max(35, min(97, base + LINE_SKILLS[line][q] + noise[q])) for q in range(4)]
            players.append((line, slots[slot][1], skills))
        if rating(players, formation) >= target or level > 99:
            return players
        level += 1


# Made-up surnames that happen to be well known in football are left out.
BLOCKED = {"WALCOTT", "BARTON", "STANLEY", "CARTON", "WALTON", "HARLEY", "BARLEY", "FARLEY",
           "MORLEY", "HOLTON", "DALTON", "NORTON", "WELLBY", "GARFIELD", "MARTON", "HARTSON",
           "KENWORTH", "LOWTON", "PRESTON", "MALDON", "WINTON", "CROSBY", "SALTON", "TOLLEY",
           "ROWLEY", "WHITLEY", "WHITFIELD", "HALFORD", "BURNLEY", "HUDSON", "HARFORD", "KIRTON",
           "ASHLEY", "ASHTON", "KIRBY", "PRESLEY", "MARLEY", "COLGATE", "PRESCOTT", "HARTLEY",
           "SALFORD", "NORMAN", "STANFORD", "WHITBY", "SHELBY", "DUNHAM", "COLMAN", "WINGATE"}


def make_names(count, first, last, rng):
    """count different invented surnames."""
    names = []
    while len(names) < count:
        head, tail = rng.pick(first), rng.pick(last)
        name = head + tail
        if head[-1] != tail[0] and name not in names and name not in BLOCKED:
            names.append(name)
    return names


class Pool:
    """A name file: UTF-8 names back to back; a record points at (offset, length)."""

    def __init__(self, limit):
        self.data = bytearray()
        self.where = {}
        self.limit = limit

    def add(self, name):
        if name not in self.where:
            self.where[name] = len(self.data)
            self.data += name.encode("utf-8")
            assert len(self.data) <= self.limit, "name file over %d bytes" % self.limit
        return self.where[name], len(name.encode("utf-8"))


def data_files():
    """/d, the two player files and the two name files."""
    check_tables()
    assert len(TEAMS) == 72 and len(set(t[1] for t in TEAMS)) == 72
    pools = [Pool(5735), Pool(3696)]
    # Each name file holds its team names first, then the surnames of its players.
    team_recs = bytearray()
    player_recs = [bytearray(), bytearray()]
    rng = Rng(2009)
    stock = [make_names(420, EN_FIRST, EN_LAST, rng), make_names(300, EU_FIRST, EU_LAST, rng)]
    for team, (name, code, formation) in enumerate(TEAMS):
        part = 0 if team < ENGLISH else 1
        off, length = pools[part].add(name)
        team_recs += struct.pack(">HB3sHBB", off, length, code.encode("ascii"), team_budget(team),
                                 formation, 0)
    for team, (name, code, formation) in enumerate(TEAMS):
        part = 0 if team < ENGLISH else 1
        squad = make_players(team, formation, rng)
        used = set()
        for line, mask, skills in squad:
            surname = rng.pick(stock[part])
            while surname in used:
                surname = rng.pick(stock[part])
            used.add(surname)
            off, length = pools[part].add(surname)
            age = 17 + rng.next(16) if line != "G" else 20 + rng.next(14)
            born = 2009 - age - 1960  # GameMenu.getPlayerAge: 2009 - 1960 - byte 3 = age
            player_recs[part] += struct.pack(">HBBH4B", off, length, born, mask, *skills)
    assert len(player_recs[0]) == 7920 and len(player_recs[1]) == 5040

    d = bytearray(24)
    # Header of 39 bytes from offset 24: one 5-byte entry per league, byte 4 its team count.
    header = bytearray(39)
    header[4] = 20
    header[9] = 24
    d += header
    assert len(d) == 63
    d += team_recs
    d.append(len(FORMATIONS))
    for i in range(len(FORMATIONS)):
        d += formation_record(i)
    assert len(d) <= 3000
    return {
        "d": bytes(d),
        "db_player_EN_en.bin": bytes(player_recs[0]),
        "db_player_Champion_EN_en.bin": bytes(player_recs[1]),
        "db_name_EN_en.bin": bytes(pools[0].data),
        "db_name_Champion_EN_en.bin": bytes(pools[1].data),
    }


# ====================================================================== pictures

def canvas(w, h, colour=CLEAR):
    return [[colour] * w for _ in range(h)]


def block(pic, x, y, w, h, fill, border=None):
    for j in range(h):
        for i in range(w):
            edge = border is not None and (i in (0, w - 1) or j in (0, h - 1))
            pic[y + j][x + i] = border if edge else fill


def pictures():
    files = {}
    # /l1: the logo of the loading screen, centred on a white screen (any size will do).
    logo = canvas(96, 48)
    block(logo, 0, 0, 96, 48, rgb(0x1f4a73), rgb(0x0d2238))
    files["l1"] = png(logo)
    # /f8: team crests, 13 x 8 cells in columns of 15; cell 0 is "no team", cell t+1 team t.
    crests = canvas(65, 120)
    for cell in range(1, 73):
        x, y = cell // 15 * 13, cell % 15 * 8
        hue = (cell * 37) % 72
        left = rgb([0xc0392b, 0x2e86c1, 0x27ae60, 0xf1c40f, 0x8e44ad, 0xe67e22][hue % 6])
        right = rgb([0xffffff, 0x1b2631, 0xd5d8dc][hue // 6 % 3])
        block(crests, x, y, 13, 8, left, rgb(0x000000))
        block(crests, x + 7, y + 1, 5, 6, right)
    files["f8"] = png(crests)
    # /c7: training icons 13 x 17 side by side: none, the four skills, keeper.
    icons = canvas(78, 17)
    for i, c in enumerate([0x5d6d7e, 0xc0392b, 0x2e86c1, 0xf1c40f, 0x27ae60, 0x8e44ad]):
        block(icons, i * 13, 0, 13, 17, rgb(c), rgb(0x000000))
    files["c7"] = png(icons)
    # /mb: the form band, five 8 x 8 squares stacked, level 0 at the top.
    band = canvas(8, 40)
    for level, c in enumerate([0xc0392b, 0xe67e22, 0xf1c40f, 0x9acd32, 0x27ae60]):
        block(band, 0, level * 8, 8, 8, rgb(c), rgb(0x000000))
    files["mb"] = png(band)
    # /c6: the trophy beside the cup bracket: columns 2-21 and 22-41 are its two variants.
    cup = canvas(42, 22)
    for x0 in (2, 22):
        block(cup, x0 + 4, 1, 12, 10, rgb(0xf1c40f), rgb(0x7d6608))
        block(cup, x0 + 8, 11, 4, 6, rgb(0xf1c40f), rgb(0x7d6608))
        block(cup, x0 + 5, 17, 10, 4, rgb(0x7d6608))
    files["c6"] = png(cup)
    return files


# ====================================================================== sounds

def var_len(n):
    out = [n & 0x7f]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7f))
        n >>= 7
    return bytes(out)


def midi(notes, program=0, tempo=500000):
    """A type-0 MIDI file: notes are (key, length in ticks at 96 a quarter), key 0 a rest."""
    track = bytearray()
    track += var_len(0) + b"\xff\x51\x03" + struct.pack(">I", tempo)[1:]
    track += var_len(0) + bytes([0xc0, program])
    wait = 0
    for key, length in notes:
        if key == 0:
            wait += length
            continue
        track += var_len(wait) + bytes([0x90, key, 100])
        track += var_len(length) + bytes([0x80, key, 0])
        wait = 0
    track += var_len(wait) + b"\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + bytes(track))


E = 96  # a quarter note
SOUNDS = [
    midi([(67, E), (63, E), (60, 2 * E)], program=0),                     # 0 match lost or drawn
    midi([(60, E // 2), (64, E // 2), (67, E // 2), (72, 2 * E)], program=56),   # 1 match won
    midi([(67, E), (72, E), (76, E), (74, E // 2), (72, E // 2), (71, E), (67, E),
          (69, E), (71, E), (72, 2 * E), (0, E // 2), (76, E // 2), (79, E), (77, E // 2),
          (76, E // 2), (74, E), (72, 3 * E)], program=61),               # 2 title music
    midi([(84, E // 4)], program=115),                                    # 3 back key click
    midi([(76, E // 8)], program=115),                                    # 4 cursor click
    midi([(79, E // 4), (84, E // 4)], program=115),                      # 5 select click
]


def sound_pack():
    """loadSounds: little-endian count N, N little-endian offsets (the first unused, then the
    end of each sound), then the sounds back to back."""
    out = bytearray(struct.pack("<i", len(SOUNDS) + 1))
    out += struct.pack("<i", 0)
    end = 0
    for s in SOUNDS:
        end += len(s)
        out += struct.pack("<i", end)
    for s in SOUNDS:
        out += s
    return bytes(out)


# ====================================================================== main

def main():
    files = {"o": text_pack(), "s": sound_pack()}
    files.update(data_files())
    files.update(pictures())
    write(files)


if __name__ == "__main__":
    main()
