/*
 * Exercises CacheDescriptionTestingUnit with keys matching SampleCacheDescriptionProvider. "user:"
 * is a prefix entry storing STRING objects with UserDescriber; "config" is a full-key HASH entry
 * with no describer. The tests check which describer a key and value resolve to, and which keys or
 * values are rejected with which exception. They also check that a description survives a text
 * round trip and can decode its describer and data inside a new YFRClassLoader.
 */
package com.vellelia.yigoee.ops.yfr.classloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.base.bokebase.rediscache.struct.DescrFormat;
import com.vellelia.base.bokebase.rediscache.struct.StoreType;
import com.vellelia.base.bokebase.rediscache.struct.ValueDescription;
import com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache.CacheDescriptionDTO;
import com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache.ClassInfo;
import com.vellelia.yigoee.ops.yfr.classloader.SampleCacheDescriptionProvider.User;
import com.vellelia.yigoee.ops.yfr.classloader.SampleCacheDescriptionProvider.UserDescriber;
import com.vellelia.yigoee.ops.yfr.classloader.utils.CacheDescriptionUtils;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CacheDescriptionTestingUnitTest {
    private final CacheDescriptionTestingUnit unit = CacheDescriptionTestingUnit.getInstance();

    @Test
    void loadsTheDescriberFromRecordedClassBytes() {
        // "user:1" matches the "user:" prefix, so the answer is the describer's class name.
        // "config" with a String value matches the entry that has no describer and gives null.
        assertEquals(UserDescriber.class.getName(), unit.loadDescriber("user:1", new User("ann")));
        assertNull(unit.loadDescriber("config", "text"));

        // The cache info for a STRING key lists both the describer class and the User class it
        // refers to, and reports a recorded class size above zero.
        CacheDescriptionTestingUnit.CacheInfo info = unit.findCacheInfo("user:1", StoreType.STRING);
        assertTrue(info.getRefClassNames().contains(UserDescriber.class.getName()));
        assertTrue(info.getRefClassNames().contains(User.class.getName()));
        assertTrue(info.getClassesSize() > 0);
    }

    @Test
    void rejectsValuesAndKeysTheDescriptionsDoNotAllow() {
        // For "user:1" only an object value is accepted: a String and an ArrayList are both
        // rejected with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> unit.loadDescriber("user:1", "not an object"));
        assertThrows(UnsupportedOperationException.class, () -> unit.loadDescriber("user:1", new ArrayList<>()));
        // The "config" entry rejects an Integer value.
        assertThrows(UnsupportedOperationException.class, () -> unit.loadDescriber("config", 5));
        // "config" is a full key, not a prefix, so "config:1" matches no description.
        assertThrows(NoSuchElementException.class, () -> unit.loadDescriber("config:1", "v"));
        // A blank key is rejected as an illegal argument before any lookup.
        assertThrows(IllegalArgumentException.class, () -> unit.loadDescriber(" ", "v"));
        // "user:1" is described with the STRING store type, so a lookup by HASH throws.
        assertThrows(RuntimeException.class, () -> unit.findCacheInfo("user:1", StoreType.HASH));
    }

    @Test
    void describerSurvivesTheTextRoundTripInItsOwnLoader() throws Exception {
        // Takes the first sample description, the user prefix, through DTO, text and back. It then
        // loads its recorded class bytes, keyed by class name, into a new YFRClassLoader.
        CacheDescriptionDTO dto = CacheDescriptionDTO.toDTO(new SampleCacheDescriptionProvider().getCacheDescriptions().get(0));
        CacheDescriptionDTO back = CacheDescriptionUtils.fromText(CacheDescriptionUtils.toText(dto));
        YFRClassLoader loader = YFRClassLoader.newInstance();
        loader.addClassBytes(back.getRefClasses().stream().collect(Collectors.toMap(ClassInfo::getClassName, ClassInfo::getClassBytes)));

        IDataDescriber describer = CacheDescriptionUtils.decodeDataDescriber(back.getValueDescriberBytes(), loader);
        // The User is serialised with the test's own class and decoded through the new loader. It
        // comes back as a different Class object of the same name, as the next check shows.
        Object user = CacheDescriptionUtils.decodeData(CacheDescriptionUtils.toBytes(new User("bob")), loader);
        assertNotEquals(User.class, user.getClass());
        // The describer decoded in that loader reads the loader's User, giving "user bob" as TEXT.
        ValueDescription description = describer.describeData("user:2", user);
        assertEquals("user bob", description.getDescription());
        assertEquals(DescrFormat.TEXT, description.getFormat());
        assertEquals("key user:2", describer.describeKey("user:2"));
        // md5 gives the lowercase 32-character hex digest; this value is the standard MD5 of
        // "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CacheDescriptionUtils.md5("abc"));
    }
}
