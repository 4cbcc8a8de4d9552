// Stand-in for Minecraft's resource packs (ClasspathResourceManager): plain, written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** Every classpath file under {@code <root>/<ns>/...}, found once at construction. */
public class ClasspathResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;
    private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>();

    public ClasspathResourceManager(String root) {
        this(root, Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : ClasspathResourceManager.class.getClassLoader());
    }

    public ClasspathResourceManager(String root, ClassLoader loader) {
        this.root = root;
        this.loader = loader;
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) scan(roots.nextElement());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void scan(URL url) throws IOException {
        if ("file".equals(url.getProtocol())) {
            Path base;
            try {
                base = Paths.get(url.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(base)) {
                for (Path p : walk.filter(Files::isRegularFile).toList()) {
                    add(base.relativize(p).toString().replace('\\', '/'), p.toUri().toURL());
                }
            }
        } else if ("jar".equals(url.getProtocol())) {
            URLConnection c = url.openConnection();
            if (!(c instanceof JarURLConnection jc)) return;
            String prefix = root + "/";
            try (JarFile jar = new JarFile(jc.getJarFileURL().getFile())) {
                for (JarEntry e : java.util.Collections.list(jar.entries())) {
                    if (!e.isDirectory() && e.getName().startsWith(prefix)) {
                        add(e.getName().substring(prefix.length()), new URL("jar:" + jc.getJarFileURL() + "!/" + e.getName()));
                    }
                }
            }
        }
    }

    private void add(String relative, URL url) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        ResourceLocation id = ResourceLocation.tryBuild(relative.substring(0, slash), relative.substring(slash + 1));
        if (id != null) files.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(url));
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        List<Resource> stack = files.get(id);
        if (stack != null) return Optional.of(stack.get(stack.size() - 1));
        // An id missing from the scan is still looked up directly on the class loader, so a file
        // found by no scanned root can be returned here but never appears in getResourceStack,
        // listResources or getNamespaces.
        URL url = loader.getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> set = new TreeSet<>();
        for (ResourceLocation id : files.keySet()) set.add(id.getNamespace());
        return set;
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        return List.copyOf(files.getOrDefault(id, List.of()));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
        files.forEach((id, stack) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, List.copyOf(stack));
        });
        return out;
    }
}
