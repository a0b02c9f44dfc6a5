package com.cydalin.mobilego.daemon.cmd.target;

// Paging parameters, packed into one hex word or written as '|'-separated hex fields.
public class CutParam {
    public int total;
    public int limit;
    public int page;
    public int pageCount;

    protected static CutParam parse(String param) {
        if (param.lastIndexOf(124) >= 0) {
            String[] params = param.split("\\|");
            int size = params.length;
            CutParam cut = new CutParam();
            // fields are read from the end: limit, pageCount, page, total
            for (int i = 0; i < size; i++) {
                try {
                    int v = Integer.parseInt(params[(size - 1) - i], 16);
                    switch (i) {
                        case 0:
                            cut.limit = v;
                            break;
                        case 1:
                            cut.pageCount = v;
                            break;
                        case 2:
                            cut.page = v;
                            break;
                        case 3:
                            cut.total = v;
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
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Bit layout: total 14 bits, page 5 bits, pageCount 5 bits, limit 8 bits.
    private void decode(int value) {
        this.total = (value >> 18) & 16383;
        this.page = (value >> 13) & 31;
        this.pageCount = (value >> 8) & 31;
        this.limit = value & 255;
    }

    public int maxPageCount() {
        return 65535;
    }

    public int maxTotal() {
        return 255 * maxPageCount();
    }

    public int getLimit() {
        return this.limit;
    }

    public String encode() {
        if (this.total > maxTotal() || this.pageCount > 31 || this.limit > 255) {
            return String.format("%x|%x|%x|%x", new Object[] {
                    Integer.valueOf(this.total), Integer.valueOf(this.page), Integer.valueOf(this.pageCount), Integer.valueOf(this.limit)
            });
        }
        return Integer.toHexString((((this.total & 16383) << 18) + ((this.page & 31) << 13)) + (((this.pageCount & 31) << 8) + (this.limit & 255)));
    }
}
