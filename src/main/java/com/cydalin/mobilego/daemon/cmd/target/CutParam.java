package com.cydalin.mobilego.daemon.cmd.target;

// Paging parameters, packed into one hex word or written as '|'-separated hex fields.
public class CutParam {
    public int offset;
    public int limit;
    public int mode;
    public int depth;

    protected static CutParam parse(String param) {
        if (param.lastIndexOf(124) >= 0) {
            String[] params = param.split("\\|");
            int size = params.length;
            CutParam cut = new CutParam();
            // fields are read from the end: limit, depth, mode, offset
            for (int i = 0; i < size; i++) {
                try {
                    int v = Integer.parseInt(params[(size - 1) - i], 16);
                    switch (i) {
                        case 0:
                            cut.limit = v;
                            break;
                        case 1:
                            cut.depth = v;
                            break;
                        case 2:
                            cut.mode = v;
                            break;
                        case 3:
                            cut.offset = v;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
            return cut;
        }
        try {
            CutParam cutParam = new CutParam();
            cutParam.decode(Integer.parseInt(param, 16));
            return cutParam;
        } catch (NumberFormatException e2) {
            return null;
        }
    }

    // Bit layout: offset 14 bits, mode 5 bits, depth 5 bits, limit 8 bits.
    private void decode(int value) {
        this.offset = (value >> 18) & 16383;
        this.mode = (value >> 13) & 31;
        this.depth = (value >> 8) & 31;
        this.limit = value & 255;
    }

    public int maxOffset() {
        return 65535;
    }

    public int maxCount() {
        return 255 * maxOffset();
    }

    public int getLimit() {
        return this.limit;
    }

    public String encode() {
        if (this.offset > maxCount() || this.depth > 31 || this.limit > 255) {
            return String.format("%x|%x|%x|%x", new Object[] {
                    Integer.valueOf(this.offset), Integer.valueOf(this.mode), Integer.valueOf(this.depth), Integer.valueOf(this.limit)
            });
        }
        return Integer.toHexString((((this.offset & 16383) << 18) + ((this.mode & 31) << 13)) + (((this.depth & 31) << 8) + (this.limit & 255)));
    }
}
