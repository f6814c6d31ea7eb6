/*
 * Gives ResponseParser the Jackson type ArrayList of clazz, so the inherited parse reads a JSON
 * array into a list of D.
 */
package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.response;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;

public class ModelListResponseParser<D> extends ResponseParser<ArrayList<D>> {
    private Class<D> clazz;

    public ModelListResponseParser(Class<D> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected JavaType getJavaType() {
        // For clazz Match this builds the type ArrayList<Match>, and each array element is mapped
        // onto a Match.
        return TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz);
    }


}
