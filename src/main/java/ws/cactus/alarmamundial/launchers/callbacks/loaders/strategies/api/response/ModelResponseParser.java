package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * Concrete implementation of a response parser, it gets an api response
 * containing a single instance of a model and parses it.
 * 
 * 
 */
public class ModelResponseParser<D> extends ResponseParser<D> {
    private Class<D> clazz;

    public ModelResponseParser(Class<D> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected JavaType getJavaType() {
        // The class given at construction tells the mapper the target type, which the type
        // parameter alone can't supply after erasure.
        return TypeFactory.defaultInstance().constructType(clazz);
    }
}
