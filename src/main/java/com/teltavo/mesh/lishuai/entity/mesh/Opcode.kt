package com.teltavo.mesh.lishuai.entity.mesh

/**
 * Vendor opcodes (3 bytes: 0xC0 | op, then company id 0x0917 little-endian) that carry the lamps'
 * 8-byte commands, to one node or to a group.
 */
enum class Opcode(val value: Int) {
    LN_SINGLE(0x0917C1),
    LN_GROUP(0x0917C2),
}
