/*
 * Makes identifiers from a random UUID's text form by deleting its hyphens, which leaves 32 hex
 * digits.
 */
package cn.com.talvevo.cinas.commons.util;

import java.util.UUID;

/**
 * 以随机UUID生成32位十六进制标识
 */
public class UUIDHexGenerator implements IdGenerator {

    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
