package fi.selbenix.maggio.library.n4k;

import java.util.List;

import unnamed.bg4;

public interface News4000SharedStateStore {
    List<String> getKeys();

    bg4 getSharedStateChanged();

    void set(String key);
}
