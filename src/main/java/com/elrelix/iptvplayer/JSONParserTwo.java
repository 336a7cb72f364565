package com.elrelix.iptvplayer;

public class JSONParserTwo extends JSONParser {
}
