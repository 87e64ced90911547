package cc.ibooker.zviewpagerlib;

/**
 * Replacement for zviewpagerlib's HolderCreator (cc.ibooker, served only by JitPack): a new Holder
 * for each page.
 */
public interface HolderCreator<T> {
    Holder createHolder();
}
